/*
 * Wraps the three queue calls: subscribe, unsubscribe and check. Subscribing yields, for each
 * queue, a QueueAccessParams (id, key, server, ts) built by the shared params helper, or an error.
 * Those params are what QueueCheck sends back. Its answer gives each queue a copy with the new ts,
 * plus any events or error, all keyed by the params objects the caller passed. Every map is a
 * LinkedHashMap, so results keep the server's order.
 */
package com.vk.api.queue

import com.vk.api.base.ApiRequest
import com.vk.queue.sync.models.QueueAccessError
import com.vk.queue.sync.models.QueueAccessParams
import com.vk.queue.sync.models.QueueCheckResponse
import com.vk.queue.sync.models.QueueSubscribeResponse
import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.json.JSONArray
import org.json.JSONObject

/** Subscribes to queues: per queue its access params, or why it was refused. */
class QueueSubscribe(queueIds: Collection<String>) : ApiRequest<QueueSubscribeResponse>("queue.subscribe") {
    init {
        // Ids go as one comma-joined string; for example, a and b become "a,b".
        param("queue_ids", queueIds.joinToString(","))
    }

    override fun parse(json: JSONObject): QueueSubscribeResponse {
        val response = json.getJSONObject("response")
        // A queue the server lists in neither array ends up in neither map.
        val access = LinkedHashMap<String, QueueAccessParams>()
        response.optJSONArray("queues")?.let { queues ->
            for (i in 0 until queues.length()) queues.getJSONObject(i).let { access[it.getString("queue_id")] = params(it) }
        }
        val errors = LinkedHashMap<String, Throwable>()
        response.optJSONArray("errors")?.let { array ->
            for (i in 0 until array.length()) array.getJSONObject(i).let {
                // A refusal becomes an exception holding the server's code and message under this
                // method's name. It is stored, not thrown, so one refused queue does not fail the
                // others.
                errors[it.getString("queue_id")] = VKApiExecutionException(it.getInt("error_code"), "queue.subscribe", it.getString("error_msg"))
            }
        }
        return QueueSubscribeResponse(access, errors)
    }

    companion object {
        /**
         * All four fields are read with get calls, so an entry missing any of them throws and
         * fails the whole parse. Because it lives in the companion, no request instance is needed.
         */
        fun params(json: JSONObject) = QueueAccessParams(json.getString("queue_id"), json.getString("key"), json.getString("server"), json.getLong("ts"))
    }
}

/** Gives queues up. */
class QueueUnsubscribe(queueIds: Collection<String>) : ApiRequest<Boolean>("queue.unsubscribe") {
    /**
     * The ids are joined with commas, the same way subscribe joins them.
     */
    init {
        param("queue_ids", queueIds.joinToString(","))
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}

/**
 * Waits (up to timeoutMs) on the long-poll server for events after each queue's position: per
 * queue its new events (at most limit) and next params, or its error.
 */
class QueueCheck(longPollServer: String, private val queues: Collection<QueueAccessParams>, timeoutMs: Long, limit: Int) :
    ApiRequest<QueueCheckResponse>("queue.check") {
    init {
        param("server", longPollServer)
        // Each queue goes as an object of id, key and ts; the params' server field is left out,
        // because the long-poll server has its own parameter.
        param("queues", JSONArray(queues.map { JSONObject().put("queue_id", it.queueId).put("key", it.key).put("ts", it.ts) }))
        param("timeout", timeoutMs)
        param("limit", limit)
    }

    override fun parse(json: JSONObject): QueueCheckResponse {
        val response = json.getJSONObject("response")
        // Answers name queues only by id, so the sent params are looked up by id and the results
        // are keyed by the caller's objects. If two params share an id, the last one wins.
        val byId = queues.associateBy { it.queueId }
        val events = LinkedHashMap<QueueAccessParams, List<JSONObject>>()
        val updates = LinkedHashMap<QueueAccessParams, QueueAccessParams>()
        val errors = LinkedHashMap<QueueAccessParams, QueueAccessError>()
        response.optJSONArray("queues")?.let { array ->
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                // Ids that were not sent are skipped.
                val old = byId[item.getString("queue_id")] ?: continue
                val list = item.optJSONArray("events") ?: JSONArray()
                // A queue with no events gets no entry in events, but it still gets its new params
                // below.
                if (list.length() > 0) events[old] = (0 until list.length()).map { list.getJSONObject(it) }
                // The copy keeps the key and server and takes the new ts. For example, params at
                // ts 100 answered with ts 105 map to a copy at ts 105.
                updates[old] = old.copy(ts = item.getLong("ts"))
            }
        }
        response.optJSONArray("errors")?.let { array ->
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                val old = byId[item.getString("queue_id")] ?: continue
                // Missing flags read as false and a missing message as an empty string. A queue
                // listed in both arrays appears in both updates and errors.
                errors[old] = QueueAccessError(item.optBoolean("expired"), item.optBoolean("invalid"), item.optString("error_msg"))
            }
        }
        return QueueCheckResponse(errors, events, updates)
    }
}
