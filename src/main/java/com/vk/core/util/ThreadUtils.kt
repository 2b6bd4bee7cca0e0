package com.vk.core.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtils {
    private val handler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()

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

    private val background = Executors.newCachedThreadPool()

    @JvmStatic
    fun runInBackground(task: Runnable) = background.execute(task)

    /** Runs short work off the main thread. */
    @JvmStatic
    fun execute(runnable: Runnable) = executor.execute(runnable)
}
