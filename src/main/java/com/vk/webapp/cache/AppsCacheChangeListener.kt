/*
 * Callbacks from the app cache: an entry leaving the cache, or an app id's entry overwritten by a
 * new one.
 */
package com.vk.webapp.cache

/** Hears when a cached web app leaves the cache or is replaced in it. */
interface AppsCacheChangeListener {
    fun onRemoved(appId: Int, entry: AppsCache.AppsCacheEntry)

    fun onReplaced(appId: Int, oldEntry: AppsCache.AppsCacheEntry, newEntry: AppsCache.AppsCacheEntry)
}
