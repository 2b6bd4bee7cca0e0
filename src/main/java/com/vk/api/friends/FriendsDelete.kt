package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Removes a friend, or declines the user's friend request. */
class FriendsDelete(userId: Int) : ApiRequest<Int>("friends.delete") {
    init {
        param("user_id", userId)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
