/*
 * Splits queues by long-poll server so that each check goes to one server. For example, queues a
 * and b on s1 and c on s2 give two chunks, ordered by where each server first appears.
 */
package com.vk.queue.sync.chunk

import com.vk.queue.sync.models.QueueAccessParams

/** Queues checked together: those of one long-poll server. */
class Chunk(val longPollServer: String, val queues: Collection<QueueAccessParams>) {
    companion object {
        fun split(queues: Collection<QueueAccessParams>): List<Chunk> =
            queues.groupBy { it.longPollServer }.map { (server, params) -> Chunk(server, params) }
    }
}
