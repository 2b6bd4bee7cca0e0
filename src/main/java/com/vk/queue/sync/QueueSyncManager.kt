/*
 * Keeps one user's set of queue subscribers and restarts synchronization each time that set
 * changes, by cancelling the running QueueSyncRunner and submitting a new one to a single
 * low-priority thread. subscribeAll and subscribe create Subscriber objects under the lock and
 * return a Subscription whose cancel removes those same objects again. Three lock-guarded lists
 * drive each runner: subscribers holds all live ones, pendingSubscribers holds those not yet
 * confirmed as subscribed, and snapshotSubscribers holds those whose queues the runner releases
 * first. The runner calls back into the manager to drop confirmed, failed or released entries.
 * shutdown resets everything, marks the manager closed and returns a latch that opens after the
 * work already queued on the sync thread.
 */
package com.vk.queue.sync

import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import androidx.annotation.WorkerThread
import lib.common.queue.events.QueueEvent
import com.vk.queue.logging.QueueLogger
import com.vk.api.internal.ApiManager
import com.vk.core.extensions.CollectionExt
import com.vk.queue.sync.api.QueueApiManager
import com.vk.queue.sync.storage.QueueStorageManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Класс для синхронизации подписчикам с очередью
 */
class QueueSyncManager(
    val userId: Int,
    val apiManager: ApiManager,
    val executor: ExecutorService
) {

    private val lock: Any = Any()

    private val queueApiManager: QueueApiManager = QueueApiManager(
        userId,
        apiManager
    )
    private val storageManager: QueueStorageManager = QueueStorageManager()
    private val logger: QueueLogger = QueueLogger()

    /**
     * A single thread runs runners and storage clearing strictly in submission order, so a new
     * runner starts only after the cancelled one has returned from run().
     */
    private val syncExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        val thread = Thread(runnable, "queue-sync-manager-$userId")
        thread.priority = Thread.MIN_PRIORITY
        thread
    }

    /**
     * Future of the latest runner, cancelled with interruption whenever the subscriber set changes
     * or reset runs.
     */
    @GuardedBy("lock") private var pendingFuture: Future<*>? = null
    @GuardedBy("lock") private val subscribers: ArrayList<Subscriber<*>> = ArrayList()
    @GuardedBy("lock") private val pendingSubscribers: ArrayList<Subscriber<*>> = ArrayList()
    @GuardedBy("lock") private val snapshotSubscribers: ArrayList<Subscriber<*>> = ArrayList()
    @GuardedBy("lock") private var shutdown: Boolean = false

    private val shutdownLatch: CountDownLatch = CountDownLatch(1)

    /**
     * Runner callback after notifySubscribed succeeds; the subscriber stays in subscribers, so
     * later runners still observe it but do not subscribe it again.
     */
    private fun doOnSubscriberSubscribed(subscriber: Subscriber<*>) {
        synchronized(lock) {
            pendingSubscribers.remove(subscriber)
        }
    }

    /**
     * Runner callback after a subscriber's own callback or its whole queue failed; removing it
     * from both lists keeps later runners from subscribing or observing it.
     */
    private fun doOnSubscriberFailure(subscriber: Subscriber<*>) {
        synchronized(lock) {
            pendingSubscribers.remove(subscriber)
            subscribers.remove(subscriber)
        }
    }

    private fun postError(error: Throwable) {
        Handler(Looper.getMainLooper()).post { throw error }
    }

    /**
     * Runner callback after a release; it only edits snapshotSubscribers, which the next
     * invalidateSubscribers rebuilds from subscribers anyway.
     */
    private fun doOnQueueReleased(queueIds: Collection<String>) {
        synchronized(lock) {
            snapshotSubscribers.removeAll { queueIds.contains(it.queueId) }
        }
    }

    /**
     * Caller must hold lock. It applies the additions and removals, cancels the running sync and
     * starts a runner over copies of the lists, so edits made later cannot reach a running runner.
     * Example: A is live and confirmed, and B is added: subscribers becomes [A, B], pending
     * becomes [B] and snapshot becomes [A, B]. The runner then releases the queues of A and B,
     * subscribes B, and observes both.
     */
    @GuardedBy("lock")
    private fun invalidateSubscribers(
        toAdd: Collection<Subscriber<*>>,
        toRemove: Collection<Subscriber<*>>
    ) {
        // With nothing to change, the running sync is left alone.
        if (toAdd.isEmpty() && toRemove.isEmpty()) {
            return
        }

        // The interrupt reaches the runner's backoff wait as an InterruptedException, which ends
        // its run.
        pendingFuture?.cancel(true)

        subscribers.addAll(toAdd)
        subscribers.removeAll { toRemove.contains(it) }

        pendingSubscribers.addAll(toAdd)
        pendingSubscribers.removeAll { toRemove.contains(it) }

        // The snapshot is rebuilt from the full updated list, so the queue of every live
        // subscriber is released again before observation, while removed subscribers are left out.
        snapshotSubscribers.clear()
        snapshotSubscribers.addAll(subscribers)

        // With no subscribers left, the old sync stays cancelled and no runner starts.
        if (subscribers.isEmpty()) {
            return
        }

        val runner = QueueSyncRunner(
            queueApiManager = queueApiManager,
            storageManager = storageManager,
            executor = executor,
            logger = logger,
            subscribersToRelease = CollectionExt.copy(snapshotSubscribers),
            subscribersToSubscribe = CollectionExt.copy(pendingSubscribers),
            subscribersToObserve = CollectionExt.copy(subscribers),
            onQueueReleased = ::doOnQueueReleased,
            onSubscriberSuccess = ::doOnSubscriberSubscribed,
            onSubscriberFailure = ::doOnSubscriberFailure
        )

        pendingFuture = syncExecutor.submit(runner)
    }

    @AnyThread
    private fun <T> subscribeImpl(
        events: Collection<QueueEvent<T>>,
        tag: Any?,
        doOnSubscribe: (() -> Unit)?,
        doOnEvent: ((QueueEvent<T>, T) -> Unit)?,
        doOnError: ((QueueEvent<T>, Throwable) -> Unit)?
    ): Collection<Subscriber<*>> {
        synchronized(lock) {
            // Subscribing after shutdown throws IllegalStateException, while the removal paths
            // silently ignore the call.
            check(!shutdown) { "Manager shutdown" }

            val added: ArrayList<Subscriber<*>> = ArrayList(events.size)
            for (event in events) {
                // One Subscriber is made per event, and each closure captures its own event so the
                // two-argument callbacks know which event fired; null callbacks become no-ops.
                added.add(
                    Subscriber(
                        event.queueId,
                        event,
                        tag,
                        { doOnSubscribe?.invoke() },
                        { response ->
                            doOnEvent?.invoke(event, response)
                        },
                        { error ->
                            doOnError?.invoke(event, error)
                        })
                )
            }
            // A whole batch goes through one invalidate call, so it restarts the sync only once.
            invalidateSubscribers(added, emptyList())
            return added
        }
    }

    @AnyThread
    private fun removeSubscribers(subscribersToRemove: Collection<Subscriber<*>>) {
        synchronized(lock) {
            if (!shutdown) {
                invalidateSubscribers(emptyList(), subscribersToRemove)
            }
        }
    }

    /**
     * Метод для подписки на все указанные события
     *
     * @param events список событий
     * @param tag тег, к которому можно будет отписаться
     * @param doOnSubscribe колбэк при подписке
     * @param doOnEvent колбэк при событии
     * @param doOnError колбэк при ошибке
     */
    @AnyThread
    fun <T> subscribeAll(
        events: Collection<QueueEvent<T>>,
        tag: Any? = null,
        doOnSubscribe: (() -> Unit)? = null,
        doOnEvent: ((QueueEvent<T>, T) -> Unit)? = null,
        doOnError: ((QueueEvent<T>, Throwable) -> Unit)? = null
    ): CancellationSignal {
        val subscriptions = subscribeImpl(events, tag, doOnSubscribe, doOnEvent, doOnError)
        // The returned signal removes exactly these subscribers, not others that share the tag.
        return Subscription(this, subscriptions)
    }

    /**
     * Метод для подписки на указанное событие
     *
     * @param event событие
     * @param tag тег, к которому можно будет отписаться
     * @param doOnSubscribe колбэк при подписке
     * @param doOnEvent колбэк при событии
     * @param doOnError колбэк при ошибке
     */
    @AnyThread
    fun <T> subscribe(
        event: QueueEvent<T>,
        tag: Any?,
        doOnSubscribe: (() -> Unit)?,
        doOnEvent: ((T) -> Unit)?,
        doOnError: ((Throwable) -> Unit)?
    ): CancellationSignal {
        // Passes the single event to subscribeAll and drops the event argument from the callbacks.
        return subscribeAll(listOf(event), tag, doOnSubscribe, { _, response -> doOnEvent?.invoke(response) }, { _, error -> doOnError?.invoke(error) })
    }

    /**
     * Метод для сброса всех подписчиков и событий в очереди, а также СБРОСА ВСЕХ ДАННЫХ СИНХРОНИЗАЦИИ
     */
    @AnyThread
    fun reset() {
        synchronized(lock) {
            if (!shutdown) {
                // The lists are cleared directly instead of through invalidateSubscribers, so no
                // new runner is started.
                subscribers.clear()
                pendingSubscribers.clear()
                snapshotSubscribers.clear()
                pendingFuture?.cancel(true)
                // Runs on the sync thread after the cancelled runner has returned, never at the
                // same time as it.
                syncExecutor.submit(Runnable {
                    storageManager.clear()
                })
            }
        }
    }

    /**
     * Метод для удаления событий по тегу
     *
     * @param tag тег
     */
    @AnyThread
    fun unsubscribeByTag(tag: Any?) {
        synchronized(lock) {
            // The lock is reentrant, so removeSubscribers can take it again. Tags are compared
            // with ==, so a null tag matches every subscriber created without one.
            removeSubscribers(subscribers.filter { it.tag == tag })
        }
    }

    /**
     * Метод для предоставления латча по завершению всех зависимостей
     *
     * @return латч
     */
    @AnyThread
    fun shutdown(): CountDownLatch {
        synchronized(lock) {
            if (!shutdown) {
                // reset must run before the flag is set, because reset does nothing once shutdown
                // is true.
                reset()
                shutdown = true
                // The latch counts down only after the storage-clearing task queued by reset.
                // ExecutorService.shutdown lets queued tasks finish but rejects later submits.
                syncExecutor.submit(Runnable { shutdownLatch.countDown() })
                syncExecutor.shutdown()
            }
        }
        // Repeated calls return the same latch.
        return shutdownLatch
    }

    /**
     * Метод для ожидания завершения всех зависимостей
     */
    @WorkerThread
    @Throws(InterruptedException::class)
    fun awaitShutdown() = shutdown().await()

    /**
     * A second cancel is ignored, and a cancel after shutdown does nothing because
     * removeSubscribers checks the flag; the lock on this is taken before the owner's lock.
     */
    @AnyThread
    private class Subscription(
            private val owner: QueueSyncManager,
            private val subscriptions: Collection<Subscriber<*>>
    ): CancellationSignal {

        @GuardedBy("this") private var cancelled: Boolean = false

        override fun cancel() {
            synchronized(this) {
                if (!cancelled) {
                    cancelled = true
                    owner.removeSubscribers(subscriptions)
                }
            }
        }

        override fun isCancelled(): Boolean = synchronized(this) { cancelled }
    }
}
