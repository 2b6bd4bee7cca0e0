/*
 * Bounded wait on a future; on timeout the task keeps running, since get does not cancel it.
 */
package com.vk.im.engine.internal.utils

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

object FutureUtils {
    /** Waits at most [timeoutMs] for the task; throws its failure or the timeout. */
    @JvmStatic
    fun <T> await(future: Future<T>, timeoutMs: Long): T = future.get(timeoutMs, TimeUnit.MILLISECONDS)
}
