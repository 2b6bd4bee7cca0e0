/*
 * Wraps the subscribe, check and unsubscribe requests of the queue API. Each request runs blocking
 * on the calling thread through ApiManager, with its own attempt count and network retry setting.
 */
package com.vk.queue.sync.api

import com.vk.api.internal.ApiManager
import com.vk.api.queue.QueueCheck
import com.vk.api.queue.QueueSubscribe
import com.vk.api.queue.QueueUnsubscribe
import com.vk.queue.sync.models.QueueAccessParams
import com.vk.queue.sync.models.QueueCheckResponse
import com.vk.queue.sync.models.QueueSubscribeResponse

/** The queue API of one user, run on the calling thread through the ApiManager. */
class QueueApiManager(val userId: Int, private val apiManager: ApiManager) {

    /**
     * An empty id list returns an empty response without sending a request. Otherwise the caller
     * chooses the attempt count and whether network errors are retried.
     */
    fun subscribe(queueIds: Collection<String>, attempts: Int, retryOnNetworkError: Boolean): QueueSubscribeResponse =
        if (queueIds.isEmpty()) QueueSubscribeResponse(emptyMap(), emptyMap())
        else apiManager.execute(QueueSubscribe(queueIds), attempts, retryOnNetworkError)

    /**
     * A check passes Int.MAX_VALUE as its attempt count, and the long poll waits up to timeoutMs
     * for at most limit events across the given queues.
     */
    fun check(longPollServer: String, queues: Collection<QueueAccessParams>, timeoutMs: Long, limit: Int, retryOnNetworkError: Boolean): QueueCheckResponse =
        apiManager.execute(QueueCheck(longPollServer, queues, timeoutMs, limit), Int.MAX_VALUE, retryOnNetworkError)

    fun unsubscribe(queueIds: Collection<String>) {
        // Makes one attempt and does not retry on network errors.
        apiManager.execute(QueueUnsubscribe(queueIds), 1, false)
    }
}
