/*
 * Sends friends.delete for one user; the answer is success from the response object, or 0 when it
 * is missing.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Removes a friend, cancels the request sent to the user or declines theirs. */
class FriendsDelete(uid: Int) : ApiRequest<Int>("friends.delete") {
    init {
        param("user_id", uid)
    }

    /**
     * Returns the FriendsDelete itself for chaining; a null track code adds nothing.
     */
    fun setTrackCode(trackCode: String?) = apply { param("track_code", trackCode) }

    override fun parse(json: JSONObject) = json.getJSONObject("response").optInt("success")
}
