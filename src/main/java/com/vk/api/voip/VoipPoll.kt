/*
 * Polls for call signalling messages after a ts and returns the server's ts together with the
 * messages, each holding its id, its sender and a parsed payload.
 */
package com.vk.api.voip

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The signalling messages to the current user after ts. */
class VoipPoll(ts: Int) : ApiRequest<VoipPoll.Result>("voip.poll") {
    class Message(val id: Int, val fromId: Int, val payload: JSONObject)

    class Result(val ts: Int, val messages: List<Message>)

    init {
        param("ts", ts)
    }

    override fun parse(json: JSONObject): Result {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("messages")
        return Result(response.getInt("ts"), (0 until items.length()).map {
            val m = items.getJSONObject(it)
            // The payload arrives as a string holding JSON and is parsed here; a payload that is
            // not a JSON object throws and fails the whole poll.
            Message(m.getInt("id"), m.getInt("from_id"), JSONObject(m.getString("payload")))
        })
    }
}
