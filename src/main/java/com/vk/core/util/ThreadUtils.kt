package com.vk.core.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
    }

    @JvmStatic
    fun runOnUiThreadDelayed(runnable: Runnable, delay: Long) {
        handler.postDelayed(runnable, delay)
    }

    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        handler.post(runnable)
    }
}
