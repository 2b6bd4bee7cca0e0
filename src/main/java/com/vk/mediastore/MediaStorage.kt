/*
 * Gives Java callers a static getter for the single VideoCache object.
 */
package com.vk.mediastore

import com.vk.mediastore.cache.VideoCache

object MediaStorage {
    private val videoCache = VideoCache

    @JvmStatic
    fun getVideoCache() = videoCache
}
