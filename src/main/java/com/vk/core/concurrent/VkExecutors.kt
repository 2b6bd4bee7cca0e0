package com.vk.core.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** The app's background pools. */
object VkExecutors {
    private val count = AtomicInteger()

    val ioExecutor: ExecutorService = Executors.newFixedThreadPool(4) { runnable ->
        Thread(runnable, "io-${count.incrementAndGet()}").apply { isDaemon = true }
    }
}
