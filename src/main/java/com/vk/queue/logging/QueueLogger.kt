/*
 * Prefixes queue messages with "queue: " and logs them either at debug level or as errors with
 * their cause.
 */
package com.vk.queue.logging

import com.vk.log.L

/** The event queue's log. */
class QueueLogger {
    fun log(message: String) {
        L.debug("queue: $message")
    }

    fun error(message: String, error: Throwable) {
        L.error("queue: $message", error)
    }
}
