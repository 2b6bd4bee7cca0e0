package com.vk.api.apps

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends a game's request to a user, or its invite to several. */
class AppsSendRequest private constructor(appId: Int, type: String) : ApiRequest<Int>("apps.sendRequest") {
    init {
        param("app_id", appId)
        param("type", type)
    }

    override fun parse(json: JSONObject) = json.getInt("response")

    companion object {
        fun createRequest(appId: Int, userId: Int, text: String, payload: String) = AppsSendRequest(appId, "request").apply {
            param("user_ids", userId)
            param("text", text)
            param("key", payload)
        }

        fun createInvite(appId: Int, userIds: List<Int>) = AppsSendRequest(appId, "invite").apply {
            param("user_ids", userIds.joinToString(","))
        }
    }
}
