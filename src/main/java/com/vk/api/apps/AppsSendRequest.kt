/*
 * Builds an apps.sendRequest call of one of two kinds, chosen by the factory used, and reads the
 * server's 1 as success.
 */
package com.vk.api.apps

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends the users a request of the game: an invite to play it, or a game's own request with its text and key. */
class AppsSendRequest private constructor(appId: Int, userIds: List<Int>, type: String) : ApiRequest<Boolean>("apps.sendRequest") {
    init {
        param("app_id", appId)
        // Ids go as one comma-separated value, for example [3, 7] becomes "3,7".
        param("user_ids", userIds.joinToString(","))
        param("type", type)
    }

    /**
     * True only when response is exactly 1; a missing response makes getInt throw.
     */
    override fun parse(json: JSONObject) = json.getInt("response") == 1

    companion object {
        @JvmStatic
        fun createInvite(appId: Int, userIds: List<Int>) = AppsSendRequest(appId, userIds, "invite")

        @JvmStatic
        fun createRequest(appId: Int, userId: Int, text: String, payload: String) =
            AppsSendRequest(appId, listOf(userId), "request").apply { param("text", text).param("key", payload) }
    }
}
