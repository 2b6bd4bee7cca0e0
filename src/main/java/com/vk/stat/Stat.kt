/*
 * Queues every save and send on one single-threaded executor named "stat", so tasks run one at a
 * time in submission order and each send comes after the save queued before it. init creates the
 * storage, policy and sender. Until init runs, storage and sender are null and reading the
 * lateinit policy throws.
 */
package com.vk.stat

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Analytics events: saved (realtime ones in memory, the others on disk) and sent to the stats
 * server when the policy allows, realtime ones at once, the others in batches.
 */
object Stat {
    @Volatile
    var storage: StatStorage? = null
        private set

    @Volatile
    var sender: StatSender? = null
        private set

    @Volatile
    lateinit var policy: StatSendPolicy
        private set

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "stat") }

    fun init(context: Context) {
        storage = StatStorage(context)
        policy = StatSendPolicy(context)
        sender = StatSender()
    }

    /** Saves an event batch (a JSON array) and sends what may be sent now, the saved batch too. */
    fun save(realtime: Boolean, json: String, debug: Boolean = false) {
        executor.execute(SaveDataTask(!realtime, debug, json))
        executor.execute(SendEventsTask(realtime, false))
        // After a realtime save, a send of the non-realtime kind is queued as well, so waiting
        // batches get another chance.
        if (realtime) executor.execute(SendEventsTask(false, false))
    }

    /** Sends every saved event the policy lets through, however few. */
    fun flush() {
        executor.execute(SendEventsTask(true, true))
        executor.execute(SendEventsTask(false, true))
    }
}
