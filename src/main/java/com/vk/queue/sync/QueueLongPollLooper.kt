/*
 * Runs long-poll event checks for subscribed queues until something fails. startSync splits the
 * queues into chunks, and a single chunk polls on the calling thread. With several chunks, each
 * polls on an executor thread and pushes events, parameter updates and errors into shared
 * collections guarded by one lock, which the calling thread drains and hands to the caller's
 * callbacks. Every poll loop ends only by throwing, and in the multi-chunk case all workers are
 * cancelled and awaited before the first error is rethrown.
 */
package com.vk.queue.sync

import androidx.annotation.WorkerThread
import com.vk.core.concurrent.submitAll
import com.vk.queue.logging.QueueLogger
import com.vk.queue.sync.api.QueueApiManager
import com.vk.queue.sync.chunk.Chunk
import com.vk.queue.sync.models.QueueAccessException
import com.vk.queue.sync.models.QueueAccessParams
import com.vk.queue.sync.models.QueueCheckResponse
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

internal class QueueLongPollLooper(
    private val apiManager: QueueApiManager,
    private val executor: ExecutorService,
    private val logger: QueueLogger
) {

    private fun checkQueues(longPollServer: String, queues: Collection<QueueAccessParams>): QueueCheckResponse {
        return apiManager.check(longPollServer, queues, LONG_POLL_TIMEOUT_MILLIS, Integer.MAX_VALUE, true)
    }

    /**
     * Starting point for sync.
     */
    @WorkerThread
    fun startSync(
        queues: Collection<QueueAccessParams>,
        onEvent: (eventMap: Map<QueueAccessParams, List<JSONObject>>) -> Unit,
        onUpdate: (updateMap: Map<QueueAccessParams, QueueAccessParams>) -> Unit
    ) {
        // An empty collection is the only way this method returns normally; every other path ends
        // in an exception from the chosen loop.
        if (queues.isEmpty()) {
            return
        }

        logger.log("Prepare to start sync for ${queues.size} queues")
        val chunks = Chunk.split(queues)
        logger.log("Queues are split into ${chunks.size} chunks")

        when (chunks.size) {
            0 -> {
                throw IllegalStateException("Empty chunks")
            }
            1 -> {
                logger.log("Chunks number is 1. Run sync loop on current thread")
                runChunk(chunks[0], onEvent, onUpdate)
            }
            else -> {
                logger.log("Chunks number is ${chunks.size}. Run each chunk on separate thread, " +
                        "handle their events on current thread")
                loopManyChunks(chunks, onEvent, onUpdate)
            }
        }
    }

    private fun loopManyChunks(
        chunks: List<Chunk>,
        onEvent: (eventMap: Map<QueueAccessParams, List<JSONObject>>) -> Unit,
        onUpdate: (updateMap: Map<QueueAccessParams, QueueAccessParams>) -> Unit
    ): Nothing {
        // One lock guards the three shared collections below; each worker handler adds under it
        // and calls notifyAll, so the main loop waiting on it wakes up.
        val handlerLock = Object()
        val eventMap = LinkedHashMap<QueueAccessParams, List<JSONObject>>()
        val updateMap = LinkedHashMap<QueueAccessParams, QueueAccessParams>()
        val errorList = mutableListOf<Throwable>()
        val looperEventHandler: (Map<QueueAccessParams, List<JSONObject>>) -> Unit = { events ->
            synchronized(handlerLock) {
                eventMap.putAll(events)
                handlerLock.notifyAll()
            }
        }
        val looperUpdateHandler: (Map<QueueAccessParams, QueueAccessParams>) -> Unit = { updates ->
            synchronized(handlerLock) {
                updateMap.putAll(updates)
                handlerLock.notifyAll()
            }
        }
        val looperErrorHandler: (Throwable) -> Unit = { error ->
            synchronized(handlerLock) {
                errorList.add(error)
                handlerLock.notifyAll()
            }
        }
        // Each ChunkLooperTask counts this down in its finally block, whatever way its loop ended.
        val loopersFinishLatch = CountDownLatch(chunks.size)
        val tasks = ArrayList<ChunkLooperTask>(chunks.size)
        for ((i, chunk) in chunks.withIndex()) {
            tasks.add(ChunkLooperTask(
                i,
                chunk,
                this@QueueLongPollLooper,
                looperEventHandler,
                looperUpdateHandler,
                loopersFinishLatch,
                looperErrorHandler
            ))
        }
        val loopersFuture = executor.submitAll(tasks)

        // cancel(true) interrupts the running workers, then this blocks on the latch until the
        // tasks have counted it down.
        fun loopersCancelAndAwait() {
            loopersFuture.forEach { it.cancel(true) }
            loopersFinishLatch.awaitUninterruptibly()
        }

        // Run main loop to wait for events, updates or errors
        val localEvents = LinkedHashMap<QueueAccessParams, List<JSONObject>>()
        val localUpdates = LinkedHashMap<QueueAccessParams, QueueAccessParams>()
        val localErrors = mutableListOf<Throwable>()
        while (true) {
            var error: Throwable? = null
            var mapsNotEmpty: Boolean
            // Under the lock, either move everything pending into the local collections and clear
            // the shared ones, or wait for a handler to signal. The callbacks then run outside the
            // lock, so workers are not held up while the caller handles a batch.
            synchronized(handlerLock) {
                mapsNotEmpty = eventMap.isNotEmpty() || updateMap.isNotEmpty() || errorList.isNotEmpty()
                if (mapsNotEmpty) {
                    localEvents.putAll(eventMap)
                    localUpdates.putAll(updateMap)
                    localErrors.addAll(errorList)
                    eventMap.clear()
                    updateMap.clear()
                    errorList.clear()
                } else {
                    try {
                        // A wakeup with nothing pending loops back through the continue below and
                        // waits again.
                        handlerLock.wait()
                    } catch (ex: Throwable) {
                        error = ex
                    }
                }
            }

            // Only an exception from wait, such as an interruption of this thread, lands here;
            // workers are stopped before it propagates.
            if (error != null) {
                loopersCancelAndAwait()
                throw error as Throwable
            }

            if (!mapsNotEmpty) {
                continue
            }

            // Errors win over data: if any worker failed, events and updates drained in the same
            // batch are not delivered, and only the first error is thrown.
            if (localErrors.isNotEmpty()) {
                loopersCancelAndAwait()
                throw localErrors.first()
            }

            // A failure in the caller's callbacks also stops all workers before it is rethrown.
            try {
                if (localEvents.isNotEmpty()) {
                    onEvent(localEvents)
                }
                if (localUpdates.isNotEmpty()) {
                    onUpdate(localUpdates)
                }
            } catch (ex: Throwable) {
                loopersCancelAndAwait()
                throw ex
            }

            // The local collections are reused across iterations, so they are cleared only after a
            // batch has been handled.
            localEvents.clear()
            localUpdates.clear()
            localErrors.clear()
        }
    }

    /**
     * Runs the sync loop for a single chunk on the current thread
     */
    private fun runChunk(
        chunk: Chunk,
        onEvent: (eventMap: Map<QueueAccessParams, List<JSONObject>>) -> Unit,
        onUpdate: (updateMap: Map<QueueAccessParams, QueueAccessParams>) -> Unit
    ): Nothing {
        // The single-chunk loop is named with index 1, whereas worker loops use their chunk index
        // from 0; three chunks, for example, give queue-sync-loop-0 to queue-sync-loop-2.
        runLoop(buildLooperName(1), chunk, onEvent, onUpdate)
    }

    /**
     * Runs the long poll loop for the chunk until an error stops it
     */
    private fun runLoop(
        looperName: String,
        chunk: Chunk,
        onEvent: (eventMap: Map<QueueAccessParams, List<JSONObject>>) -> Unit,
        onUpdate: (updateMap: Map<QueueAccessParams, QueueAccessParams>) -> Unit
    ): Nothing {
        try {
            logger.log("[$looperName] loop started")
            var queues = chunk.queues
            while (true) {
                // Run long poll event table request
                val response = checkQueues(
                    chunk.longPollServer,
                    queues
                )

                // Throw invalid queues
                val errored = response.errors
                // Any errored queue aborts this loop with the whole error map, which QueueChecker
                // uses to evict expired or invalid queues before resubscribing.
                if (errored.isNotEmpty()) {
                    throw QueueAccessException(errored)
                }

                // Collect all events
                val events = response.events
                if (events.isNotEmpty()) {
                    onEvent(events)
                }

                // Pass updated queue params to the next iteration
                val ptsUpdates = response.updates
                // onUpdate runs after every poll, even with an empty map, and the next request is
                // sent with the returned parameter values in place of the previous ones.
                onUpdate(ptsUpdates)
                queues = ptsUpdates.values
            }
        } catch (ex: Exception) {
            // Only Exception is caught here; it is logged and rethrown unchanged, so the caller or
            // ChunkLooperTask still receives it.
            logger.log("[$looperName] loop stopped by reason: $ex")
            throw ex
        }
    }

    private fun buildLooperName(index: Int): String {
        return "queue-sync-loop-$index"
    }

    /**
     * Keeps waiting on the latch through interruptions, then restores the interrupt flag so the
     * caller still sees that the thread was interrupted.
     */
    private fun CountDownLatch.awaitUninterruptibly() {
        var interrupted = false
        while (true) {
            try {
                await()
                break
            } catch (ex: InterruptedException) {
                interrupted = true
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
    }

    private class ChunkLooperTask(
        private val index: Int,
        private val chunk: Chunk,
        private val looper: QueueLongPollLooper,
        private val eventHandler: (Map<QueueAccessParams, List<JSONObject>>) -> Unit,
        private val updateHandler: (Map<QueueAccessParams, QueueAccessParams>) -> Unit,
        private val finishLatch: CountDownLatch,
        private val errorHandler: (Throwable) -> Unit
    ) : Runnable {

        /**
         * Runs one chunk's loop on an executor thread under the loop's name. Any Exception from
         * runLoop goes to errorHandler, which wakes the main loop. Restoring the old thread name
         * and counting down the latch happen in finally, whatever the outcome.
         */
        override fun run() {
            val loopName = looper.buildLooperName(index)
            val oldThreadName = Thread.currentThread().name
            try {
                Thread.currentThread().name = loopName
                looper.runLoop(loopName, chunk, eventHandler, updateHandler)
            } catch (ex: Exception) {
                errorHandler(ex)
            } finally {
                Thread.currentThread().name = oldThreadName
                finishLatch.countDown()
            }
        }
    }

    companion object {
        /**
         * 25 seconds, that is 25 000 ms, passed with every check request.
         */
        private val LONG_POLL_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(25)
    }

}
