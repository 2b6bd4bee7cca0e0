/*
 * Makes the same friends.add call as FriendsAdd, also asking for recommendations, and returns them
 * along with the status.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.ProfilesRecommendations
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * Sends a friend request (with an optional message) or accepts the user's; the answer's status is
 * 1 request sent, 2 request accepted, 4 request sent again, with people to recommend if any.
 */
class FriendsAddWithRecommendations(uid: Int, text: String?) : ApiRequest<FriendsAddWithRecommendations.Result>("friends.add") {
    init {
        param("user_id", uid)
        // An empty message becomes null and is not sent at all.
        param("text", text?.takeIf { it.isNotEmpty() })
        param("need_recommendations", 1)
    }

    override fun parse(json: JSONObject): Result {
        val response = json.getJSONObject("response")
        // Null when the response has no recommendations array; an empty array gives an empty
        // ProfilesRecommendations.
        val recs = response.optJSONArray("recommendations")?.let { array ->
            ProfilesRecommendations((0 until array.length()).map { UserProfile(array.getJSONObject(it)) })
        }
        // status must be present, or getInt throws.
        return Result(response.getInt("status"), recs)
    }

    class Result(val status: Int, val recommendations: ProfilesRecommendations?)
}
