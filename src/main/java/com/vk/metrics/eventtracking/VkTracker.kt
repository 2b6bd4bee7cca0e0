package com.vk.metrics.eventtracking

import android.util.Log

object VkTracker {
    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e("VkTracker", "caught", throwable)
    }
}
