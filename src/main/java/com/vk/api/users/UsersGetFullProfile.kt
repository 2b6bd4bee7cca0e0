/*
 * Fetches a user's full profile by id and hands the whole response object to ExtendedUserProfile;
 * a response without that object throws.
 */
package com.vk.api.users

import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Everything the profile screen shows of a user, as the account sees it. */
class UsersGetFullProfile(uid: Int) : ApiRequest<ExtendedUserProfile>("users.getFullProfile") {
    init {
        param("user_id", uid)
    }

    override fun parse(json: JSONObject) = ExtendedUserProfile(json.getJSONObject("response"))
}
