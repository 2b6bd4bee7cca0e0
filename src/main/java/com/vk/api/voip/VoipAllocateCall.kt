/*
 * Allocates a call with a peer, sending video as 1 or 0, and returns the response object as raw
 * JSON text for the caller to parse.
 */
package com.vk.api.voip

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Allocates a call with a peer on the server; gives the call's JSON as it came. */
class VoipAllocateCall(peerId: Int, video: Boolean) : ApiRequest<String>("voip.allocateCall") {
    init {
        param("peer_id", peerId)
        param("video", if (video) 1 else 0)
    }

    override fun parse(json: JSONObject): String = json.getJSONObject("response").toString()
}
