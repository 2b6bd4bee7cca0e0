/*
 * Writes a debug log line whenever the cover's full-screen view opens or closes, with the item's
 * key and the community id.
 */
package com.vk.profile.tracking

import android.util.Log

/** Live cover statistics; kept in the log. */
object LiveCoversTracker {
    @JvmStatic
    fun trackFullScreen(open: Boolean, trackingKey: String?, communityId: Int) {
        Log.d("LiveCoversTracker", "full screen open=$open item=$trackingKey community=$communityId")
    }
}
