package com.vk.metrics.eventtracking

import android.util.Log

/** Where the app reports exceptions it goes on after; here the log. */
object VkTracker {
    fun logException(e: Throwable) {
        Log.w("Lite", "tracked exception", e)
    }
}
