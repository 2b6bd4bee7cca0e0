/*
 * Keeps access params in memory by queue id. Every method is synchronized on the instance, so sync
 * threads can load, save and remove concurrently.
 */
package com.vk.queue.sync.storage

import com.vk.queue.sync.models.QueueAccessParams

/** The access params of subscribed queues, kept so a new sync goes on where the last one stopped. */
class QueueStorageManager {
    private val params = HashMap<String, QueueAccessParams>()

    /**
     * Returns only the ids that have params, in the order they were asked for. Ids without params
     * are left out rather than mapped to null.
     */
    @Synchronized
    fun load(queueIds: Collection<String>): Map<String, QueueAccessParams> =
        queueIds.mapNotNull { id -> params[id]?.let { id to it } }.toMap(LinkedHashMap())

    @Synchronized
    fun save(access: Map<String, QueueAccessParams>) {
        // A later save for the same id overwrites the earlier one.
        params.putAll(access)
    }

    @Synchronized
    fun remove(queueIds: Collection<String>) {
        queueIds.forEach { params.remove(it) }
    }

    @Synchronized
    fun clear() = params.clear()
}
