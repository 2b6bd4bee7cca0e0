/*
 * Sends target_uid to friends.getMutual and reads the response as a bare array of profiles.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** The friends the account and the user have in common. */
class FriendsGetMutual(uid: Int) : ApiRequest<List<UserProfile>>("friends.getMutual") {
    init {
        param("target_uid", uid)
    }

    override fun parse(json: JSONObject): List<UserProfile> {
        val items = json.getJSONArray("response")
        // Collected into an ArrayList in server order.
        return (0 until items.length()).mapTo(ArrayList()) { UserProfile(items.getJSONObject(it)) }
    }
}
