/*
 * Keeps a set of named queues subscribed and streams their long-poll events to the caller. runSync
 * first resolves access parameters, reusing ones saved in storage and requesting only the rest. It
 * then hands them to QueueLongPollLooper, whose callbacks forward events by queue id and save
 * updated parameters back to storage. When the looper fails with a QueueAccessException, expired
 * or invalid queues are evicted from storage and the cycle starts again, so they get fresh
 * subscriptions.
 */
package com.vk.queue.sync

import androidx.annotation.WorkerThread
import com.vk.queue.logging.QueueLogger
import com.vk.queue.sync.api.QueueApiManager
import com.vk.queue.sync.storage.QueueStorageManager
import com.vk.queue.sync.models.QueueAccessException
import com.vk.queue.sync.models.QueueAccessParams
import com.vk.queue.sync.models.QueueSubscribeResponse
import org.json.JSONObject
import java.util.concurrent.ExecutorService

internal class QueueChecker(
    private val apiManager: QueueApiManager,
    private val storage: QueueStorageManager,
    private val executor: ExecutorService,
    private val logger: QueueLogger
) {

    private val looper = QueueLongPollLooper(apiManager, executor, logger)

    private fun subscribeQueues(
        queues: Collection<String>,
        onError: (queue: String, exception: Throwable) -> Unit
    ): Collection<QueueAccessParams> {
        val response = subscribeMissing(queues)
        response.errors.forEach { (queue, exception) ->
            onError(queue, exception)
        }
        return response.accessParams.values
    }

    /**
     * Example: queues a, b, c with only a stored gives missed = b, c; if b subscribes and c fails,
     * the result holds a and b, with c in its errors. Stored entries go first in the merged map,
     * and when nothing is missed the stored map is returned as is.
     */
    private fun subscribeMissing(queues: Collection<String>): QueueSubscribeResponse {
        val subscribed = storage.load(queues)
        val missed = queues.filter { it !in subscribed }
        val response = requestSubscription(missed)
        storage.save(response.accessParams)
        val currentState = if (missed.isEmpty()) {
            subscribed
        } else {
            LinkedHashMap<String, QueueAccessParams>().also { allQueues ->
                allQueues.putAll(subscribed)
                allQueues.putAll(response.accessParams)
            }
        }
        return QueueSubscribeResponse(currentState, response.errors)
    }

    private fun runLongPollLooper(
        queues: Collection<QueueAccessParams>,
        onEvent: (queue: String, results: List<JSONObject>) -> Unit
    ) {
        looper.startSync(queues, { resultMap ->
            resultMap.forEach { (queueParams, queueData) ->
                onEvent(queueParams.queueId, queueData)
            }
        }, { updates ->
            storage.save(updates.mapKeys { it.key.queueId })
        })
    }

    private fun requestSubscription(queues: Collection<String>): QueueSubscribeResponse {
        return apiManager.subscribe(queues, Integer.MAX_VALUE, true)
    }

    @WorkerThread
    fun runSync(
        queues: Collection<String>,
        onSubscribeError: (queue: String, exception: Throwable) -> Unit,
        onEvent: (queue: String, results: List<JSONObject>) -> Unit
    ) {
        if (queues.isEmpty()) {
            return
        }
        // The loop has no normal exit: it ends only through an exception, either the one rethrown
        // below or any other failure from subscription, storage or the looper.
        while (true) {
            try {
                val currentState = subscribeQueues(queues, onSubscribeError)
                runLongPollLooper(currentState, onEvent)
            } catch (ex: QueueAccessException) {
                // Drop expired or invalid queues from storage so they are subscribed again
                val errors = ex.errors
                val invalidQueues = errors.filter { (_, error) -> error.isExpired || error.isInvalid }
                storage.remove(invalidQueues.map { it.key.queueId })

                // Any other access error is not recovered by resubscribing
                if (errors.any { (_, error) -> !error.isExpired && !error.isInvalid }) {
                    throw ex
                }
            }
        }
    }

}
