/*
 * Fetches a user's followers as profiles; the list is read from the response's items.
 */
package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** The users who follow a user. */
class UsersGetFollowers(uid: Int) : ApiRequest<List<UserProfile>>("users.getFollowers") {
    init {
        param("user_id", uid)
        // Each follower comes with the 100-pixel photo and sex; no total is kept, only the
        // profiles.
        param("fields", "photo_100,sex")
    }

    override fun parse(json: JSONObject): List<UserProfile> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { UserProfile(items.getJSONObject(it)) }
    }
}
