/*
 * Sends reported exceptions to Android's error log under the VkTracker tag.
 */
package com.vk.metrics.eventtracking

import android.util.Log

/** Error reports of the app; written to the log. */
object VkTracker {
    @JvmStatic
    fun logException(error: Throwable) {
        Log.e("VkTracker", "exception", error)
    }
}
