package com.vk.api.apps

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends the users a request of the game (an invite to play it). */
class AppsSendRequest private constructor(appId: Int, userIds: List<Int>, type: String) : ApiRequest<Boolean>("apps.sendRequest") {
    init {
        param("app_id", appId)
        param("user_ids", userIds.joinToString(","))
        param("type", type)
    }

    override fun parse(json: JSONObject) = json.getInt("response") == 1

    companion object {
        @JvmStatic
        fun createInvite(appId: Int, userIds: List<Int>) = AppsSendRequest(appId, userIds, "invite")
    }
}
