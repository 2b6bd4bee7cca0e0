/*
 * Sends a signalling payload and flags to a peer, and returns the response as an Int.
 */
package com.vk.api.voip

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends a call signalling message to a peer; gives its id. */
class VoipSendMessage(peerId: Int, payload: JSONObject?, flags: Int) : ApiRequest<Int>("voip.sendMessage") {
    init {
        param("peer_id", peerId)
        // A null payload goes as an empty JSON object, so the parameter is never absent.
        param("payload", payload?.toString() ?: "{}")
        param("flags", flags)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
