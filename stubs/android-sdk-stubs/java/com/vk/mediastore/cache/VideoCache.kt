// Stand-in for the media store's local proxy cache of remote video (a local HTTP proxy, not served
// here): the proxy address is the video's own address, nothing is cached ahead.
package com.vk.mediastore.cache

import java.io.File

class VideoCache {
    interface ProgressListener {
        fun onProgress(file: File?, sourceUrl: String?, percentLoaded: Int)
    }

    private val listeners = HashMap<String, MutableSet<ProgressListener>>()

    fun getProxyUrl(url: String?, callback: (url: String, proxyUrl: String?) -> Unit) = callback(url ?: "", url)

    fun isCached(url: String) = false

    fun addListener(listener: ProgressListener, url: String) {
        listeners.getOrPut(url) { HashSet() }.add(listener)
    }

    fun removeListener(listener: ProgressListener, url: String?) {
        listeners[url ?: return]?.remove(listener)
    }
}
