/*
 * Sends friends.add for one user and returns the status number read from the response object.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Accepts the user's friend request, or sends one: 1 request sent, 2 now friends, 4 request sent again. */
class FriendsAdd(userId: Int) : ApiRequest<Int>("friends.add") {
    init {
        param("user_id", userId)
    }

    override fun parse(json: JSONObject) = json.getJSONObject("response").getInt("status")
}
