/*
 * Holds one WebView and its URL per app id in a size-bounded cache. The cache's listener sees
 * every entry that leaves or is overwritten, and hands that entry's WebView to a WebViewCleanup
 * posted on the main looper. The teardown therefore always runs on the main thread, wherever the
 * cache was changed.
 */
package com.vk.webapp.cache

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.vk.webapp.VkUiFragment

/**
 * Keeps the WebViews of the last opened web apps, by app id. A WebView that leaves the cache, or
 * is replaced, is torn down on the main thread, attached or not.
 */
class AppsCache(maxSize: Int = 3) {
    class AppsCacheEntry(val webView: WebView, val url: String)

    private val main = Handler(Looper.getMainLooper())
    private val cache = ChangeNotifyingLruCache(object : AppsCacheChangeListener {
        override fun onRemoved(appId: Int, entry: AppsCacheEntry) = cleanup(entry)

        override fun onReplaced(appId: Int, oldEntry: AppsCacheEntry, newEntry: AppsCacheEntry) {
            // Putting the same WebView again under an app id, for example with a new URL, must not
            // tear down the view that is still in use.
            if (oldEntry.webView !== newEntry.webView) cleanup(oldEntry)
        }
    }, maxSize, maxSize)

    fun put(appId: Int, entry: AppsCacheEntry) {
        cache.put(appId, entry)
    }

    fun get(appId: Int): AppsCacheEntry? = cache.get(appId)

    fun remove(appId: Int) {
        cache.remove(appId)
    }

    private fun cleanup(entry: AppsCacheEntry) {
        main.post(WebViewCleanup(entry.webView, VkUiFragment.JS_INTERFACE))
    }
}
