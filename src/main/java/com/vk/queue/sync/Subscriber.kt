/*
 * Holds one queue subscription's callbacks. notifyEvent parses the raw JSON with the
 * subscription's event before calling onEvent, so if parsing throws, the exception goes to
 * notifyEvent's caller, not to onError.
 */
package com.vk.queue.sync

import lib.common.queue.events.QueueEvent
import org.json.JSONObject

/** One subscription to a queue: its events are read through the event and handed to onEvent. */
class Subscriber<T>(
    val queueId: String,
    private val event: QueueEvent<T>,
    val tag: Any?,
    private val onSubscribe: () -> Unit,
    private val onEvent: (T) -> Unit,
    private val onError: (Throwable) -> Unit
) {
    fun notifySubscribed() = onSubscribe()

    fun notifyEvent(json: JSONObject) = onEvent(event.parse(json))

    fun notifyError(error: Throwable) = onError(error)
}
