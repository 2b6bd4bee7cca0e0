/*
 * Sends the app id and the user id and parses the response's app and user objects; if either
 * object is missing, parsing throws.
 */
package com.vk.api.apps

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A game and a user, as the game may see them. */
class AppGetWithUser(appId: Int, userId: Int) : ApiRequest<AppGetWithUser.Result>("apps.getWithUser") {
    init {
        param("app_id", appId)
        param("user_id", userId)
    }

    class Result(val app: ApiApplication, val user: UserProfile)

    override fun parse(json: JSONObject): Result {
        val response = json.getJSONObject("response")
        return Result(ApiApplication(response.getJSONObject("app")), UserProfile(response.getJSONObject("user")))
    }
}
