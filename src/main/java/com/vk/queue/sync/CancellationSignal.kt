/*
 * A handle that a caller keeps to cancel a subscription and to check later whether it was
 * cancelled.
 */
package com.vk.queue.sync

/** Ends a subscription. */
interface CancellationSignal {
    fun cancel()
    fun isCancelled(): Boolean
}
