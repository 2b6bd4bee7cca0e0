/*
 * Writes a debug log line for each opened album, with its owner id and where it was opened from.
 */
package com.vk.profile.tracking

import android.util.Log

/** Profile statistics; kept in the log. */
object ProfileTracker {
    @JvmStatic
    fun trackAlbumOpen(ownerId: Int, source: String?) {
        Log.d("ProfileTracker", "album open owner=$ownerId source=$source")
    }
}
