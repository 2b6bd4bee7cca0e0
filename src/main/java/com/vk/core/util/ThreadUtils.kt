package com.vk.core.util

import java.util.concurrent.Executors

/** Runs short work off the main thread. */
object ThreadUtils {
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun execute(runnable: Runnable) = executor.execute(runnable)
}
