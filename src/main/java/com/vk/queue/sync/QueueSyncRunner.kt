/*
 * Performs one synchronization pass over a fixed snapshot of subscribers on the manager's sync
 * thread. It first releases the queues of subscribersToRelease, then calls notifySubscribed on
 * each pending subscriber, and finally hands the observed queue ids to QueueChecker, which reports
 * responses and queue failures back. runSyncCycle wraps each stage and retries it with exponential
 * backoff until it succeeds, while an interrupt aborts the whole pass. activeSubscribers starts as
 * a copy of the observed list and shrinks as subscribers fail, and each success or failure is also
 * reported to the manager through the callbacks.
 */
package com.vk.queue.sync

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.collection.ArraySet
import com.vk.queue.logging.QueueLogger
import com.vk.api.sdk.utils.ExponentialBackoff
import com.vk.queue.sync.api.QueueApiManager
import com.vk.queue.sync.storage.QueueStorageManager
import java.util.concurrent.ExecutorService
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
internal class QueueSyncRunner(
    private val queueApiManager: QueueApiManager,
    private val storageManager: QueueStorageManager,
    private val executor: ExecutorService,
    private val logger: QueueLogger,
    private val subscribersToRelease: Collection<Subscriber<*>>,
    private val subscribersToSubscribe: Collection<Subscriber<*>>,
    private val subscribersToObserve: Collection<Subscriber<*>>,
    private val onQueueReleased: (Collection<String>) -> Unit,
    private val onSubscriberSuccess: (Subscriber<*>) -> Unit,
    private val onSubscriberFailure: (Subscriber<*>) -> Unit
): Runnable {

    /**
     * Shared by all stages but reset at the start of each runSyncCycle, so failures in one stage
     * do not carry over to the next.
     */
    private val backoff: ExponentialBackoff = ExponentialBackoff()
    /**
     * Used only as the monitor for wait; nothing notifies it, so a wait ends by timeout or by
     * interrupt.
     */
    private val waitLock: Any = Any()
    /**
     * Failed subscribers are removed here so that later deliveries skip them.
     */
    private val activeSubscribers: MutableList<Subscriber<*>> = subscribersToObserve.toMutableList()

    /**
     * An exception from notifySubscribed is reported to that subscriber and removes it, without
     * propagating, so runSyncCycle counts the attempt as a success and does not retry it.
     */
    @WorkerThread
    private fun runSubscriber(subscriber: Subscriber<*>) {
        try {
            subscriber.notifySubscribed()
        } catch (e: Throwable) {
            subscriber.notifyError(e)
            activeSubscribers.remove(subscriber)
            onSubscriberFailure(subscriber)
            return
        }
        onSubscriberSuccess(subscriber)
    }

    /**
     * An exception from the event callback is reported through notifyError and drops the
     * subscriber both here and in the manager.
     */
    private fun deliverResponse(
        subscriber: Subscriber<*>,
        response: JSONObject
    ) {
        try {
            subscriber.notifyEvent(response)
        } catch (e: Throwable) {
            subscriber.notifyError(e)
            activeSubscribers.remove(subscriber)
            onSubscriberFailure(subscriber)
        }
    }

    @WorkerThread
    private fun failSubscribersForQueue(queueId: String, error: Throwable) {
        // filter builds a separate list first, so removing the matches from activeSubscribers
        // afterwards does not disturb the iteration.
        activeSubscribers
            .filter { it.queueId == queueId }
            .onEach { subscriber ->
                subscriber.notifyError(error)
                onSubscriberFailure(subscriber)
            }
            .run {
                activeSubscribers.removeAll(this)
            }
    }

    @WorkerThread
    private fun deliverResponses(queueId: String, responses: List<JSONObject>) {
        if (responses.isEmpty()) {
            return
        }

        // Each subscriber on the queue receives every response, in list order.
        activeSubscribers
            .filter { it.queueId == queueId }
            .forEach { subscriber ->
                responses.forEach { response ->
                    deliverResponse(subscriber, response)
                }
            }
    }

    @AnyThread
    private fun notifyQueuesReleased(queueIds: Collection<String>) {
        onQueueReleased(queueIds)
    }

    /**
     * Повторяет цикл с экспоненциальной задержкой, пока он не завершится без ошибки
     */
    private fun runSyncCycle(cycle: () -> Unit) {
        backoff.reset()
        while (true) {
            try {
                if (backoff.shouldWait()) {
                    // A timed wait on waitLock acts as an interruptible sleep, so the manager's
                    // cancel(true) surfaces here as an InterruptedException.
                    synchronized(waitLock) {
                        (waitLock as java.lang.Object).wait(backoff.delayMs())
                    }
                }
                cycle()
                return
            } catch (e: InterruptedException) {
                // Rethrown rather than retried, so a cancelled runner leaves run() at once instead
                // of looping.
                throw e
            } catch (e: Throwable) {
                // Any other error is logged and the stage repeats after the next backoff delay,
                // with no retry limit.
                backoff.onError()
                logger.error("Unexpected error during queue sync cycle: $e", e)
            }
        }
    }

    @WorkerThread
    override fun run() {
        // The manager only builds pending subscribers from its observed list, so this check also
        // covers subscribersToSubscribe.
        if (subscribersToRelease.isEmpty() && subscribersToObserve.isEmpty()) {
            return
        }

        // ArraySet merges subscribers that share a queue, so each queue is released or checked
        // once; for example, subscribers on queues a, a and b give the set {a, b}.
        val queueIdsToObserve: ArraySet<String> = ArraySet()
        for (subscriber in subscribersToObserve) {
            queueIdsToObserve.add(subscriber.queueId)
        }

        val queueIdsToRelease: ArraySet<String> = ArraySet()
        for (subscriber in subscribersToRelease) {
            queueIdsToRelease.add(subscriber.queueId)
        }

        // Releasing comes before subscribing and observing, so the queues are released before they
        // are read again.
        if (queueIdsToRelease.isNotEmpty()) {
            val releaser = QueueReleaser(queueApiManager, storageManager)
            runSyncCycle {
                releaser.release(queueIdsToRelease, ::notifyQueuesReleased)
            }
        }

        // Each subscriber gets its own retry loop.
        for (subscriber in subscribersToSubscribe) {
            runSyncCycle {
                runSubscriber(subscriber)
            }
        }

        if (queueIdsToObserve.isNotEmpty()) {
            // Queue-wide failures and batches of responses come back through
            // failSubscribersForQueue and deliverResponses, which act only on activeSubscribers.
            val checker = QueueChecker(queueApiManager, storageManager, executor, logger)
            runSyncCycle {
                checker.runSync(queueIdsToObserve, ::failSubscribersForQueue, ::deliverResponses)
            }
        }
    }
}
