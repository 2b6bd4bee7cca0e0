/*
 * Data passed between the queue API and sync: access params per queue, subscribe results split
 * into access and errors, and check results keyed by the params each check used.
 */
package com.vk.queue.sync.models

/** What a check of a queue needs: its key on its long-poll server and the position read up to. */
data class QueueAccessParams(val queueId: String, val key: String, val longPollServer: String, val ts: Long)

/**
 * Keyed by queue id: access params for the queues that were subscribed, and the error for each
 * queue that failed.
 */
class QueueSubscribeResponse(val accessParams: Map<String, QueueAccessParams>, val errors: Map<String, Throwable>)

/** Why a queue could not be checked: its access expired, or it is not (any longer) valid. */
class QueueAccessError(val isExpired: Boolean, val isInvalid: Boolean, val message: String)

/** Per queue: new events, the params of the next check, or the error that stopped it. */
class QueueCheckResponse(
    val errors: Map<QueueAccessParams, QueueAccessError>,
    val events: Map<QueueAccessParams, List<org.json.JSONObject>>,
    val updates: Map<QueueAccessParams, QueueAccessParams>
)

/**
 * The message lists each failed queue as "id: message", joined by commas, for example "q1:
 * expired, q2: invalid".
 */
class QueueAccessException(val errors: Map<QueueAccessParams, QueueAccessError>) :
    Exception(errors.entries.joinToString { "${it.key.queueId}: ${it.value.message}" })
