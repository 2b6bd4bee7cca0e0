package com.vk.api.messages

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends a text message; the answer is the new message's id. */
class MessagesSend(peerId: Int, message: String) : ApiRequest<Int>("messages.send") {
    init {
        param("peer_id", peerId)
        param("message", message)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
