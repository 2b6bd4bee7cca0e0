package com.vk.core.util

import java.util.concurrent.Executors

object ThreadUtils {
    private val background = Executors.newCachedThreadPool()

    @JvmStatic
    fun runInBackground(task: Runnable) = background.execute(task)
}
