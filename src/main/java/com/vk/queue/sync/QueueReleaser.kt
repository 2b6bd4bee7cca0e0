/*
 * Releases queues in a fixed order: the server unsubscribe runs first on the calling thread, then
 * the stored access is removed, then onReleased gets the same ids. If unsubscribe throws, the
 * later steps do not run.
 */
package com.vk.queue.sync

import com.vk.queue.sync.api.QueueApiManager
import com.vk.queue.sync.storage.QueueStorageManager

/** Gives queues up: unsubscribed on the server, their access dropped from storage. */
internal class QueueReleaser(private val apiManager: QueueApiManager, private val storage: QueueStorageManager) {
    fun release(queueIds: Collection<String>, onReleased: (Collection<String>) -> Unit) {
        apiManager.unsubscribe(queueIds)
        storage.remove(queueIds)
        onReleased(queueIds)
    }
}
