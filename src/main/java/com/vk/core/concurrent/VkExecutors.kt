package com.vk.core.concurrent

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The app's background executors. */
object VkExecutors {
    /** For file and network work. */
    val ioExecutor: ExecutorService = Executors.newCachedThreadPool()

    /** Runs its tasks one at a time, in order. */
    val serialExecutor: Executor = Executors.newSingleThreadExecutor()

    @JvmField
    val x = this

    fun h(): Executor = serialExecutor
}
