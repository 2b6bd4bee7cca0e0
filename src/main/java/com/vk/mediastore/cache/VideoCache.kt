/*
 * Keeps downloaded videos as files under the app's cache directory, named after a hash of their
 * url, and fetches a missing file on the IO executor. A download writes its bytes to a ".part"
 * file and renames it once the stream ends. Progress listeners are kept per url in a map, and the
 * proxy-url call hands the caller's url straight back through its callback.
 */
package com.vk.mediastore.cache

import com.vk.core.concurrent.VkExecutors
import com.vk.core.util.AppContextHolder
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Videos downloaded into the app's cache, one file per url. */
object VideoCache {
    /** Hears of a video's caching by the proxy cache. */
    interface ProgressListener {
        fun onProgress(file: File?, sourceUrl: String?, percentLoaded: Int)
    }

    /**
     * Listeners are keyed by url, with one set per url, so adding the same listener twice for a
     * url keeps a single entry.
     */
    private val listeners = HashMap<String, MutableSet<ProgressListener>>()

    /**
     * Stand-in for the media store's local proxy cache of remote video (a local HTTP proxy, not served here):
     * the proxy address is the video's own address, nothing is cached ahead.
     */
    fun getProxyUrl(url: String?, callback: (url: String, proxyUrl: String?) -> Unit) = callback(url ?: "", url)

    /**
     * Always answers false, whatever the url.
     */
    fun isCached(url: String) = false

    fun addListener(listener: ProgressListener, url: String) {
        // getOrPut creates the url's set on its first add.
        listeners.getOrPut(url) { HashSet() }.add(listener)
    }

    fun removeListener(listener: ProgressListener, url: String?) {
        // A null url, or a url with no set, removes nothing.
        listeners[url ?: return]?.remove(listener)
    }

    interface DownloadListener {
        fun onProgress(progress: Float)
        fun onDownloaded(url: String, filePath: String)
    }

    /**
     * The file is named by the url's String.hashCode read as unsigned and written in hex, so a
     * hash of -1 gives "ffffffff"; two urls with equal hashes share one file.
     */
    fun fileFor(url: String) = File(AppContextHolder.context.cacheDir, "videos/" + url.hashCode().toUInt().toString(16))

    /** Downloads the video unless it is cached; the listener hears of progress (0..1) and the file. */
    fun download(url: String, listener: DownloadListener) {
        // An empty url gets no callback at all.
        if (url.isEmpty()) return
        VkExecutors.INSTANCE.ioExecutor.execute {
            val file = fileFor(url)
            // A file already under the final name is reported at once, without a download.
            if (!file.exists()) {
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    // contentLengthLong is -1 when the server sends no length; no progress is then
                    // reported.
                    val total = connection.contentLengthLong
                    // Bytes go to a ".part" sibling first, so the final name appears only through
                    // the rename after the stream ends; mkdirs creates the videos folder on first
                    // use.
                    val part = File(file.path + ".part").also { it.parentFile?.mkdirs() }
                    var done = 0L
                    connection.inputStream.use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // Progress is the bytes read over the total, so 32768 read of
                                // 131072 gives 0.25.
                                if (total > 0) listener.onProgress(done.toFloat() / total)
                            }
                        }
                    }
                    part.renameTo(file)
                } catch (e: Exception) {
                    // Any failure ends the task without onDownloaded, so the listener hears
                    // nothing on error.
                    return@execute
                }
            }
            // Called on the IO executor's thread, not on the main thread.
            listener.onDownloaded(url, file.path)
        }
    }
}
