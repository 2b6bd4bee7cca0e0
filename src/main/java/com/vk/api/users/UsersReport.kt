/*
 * Sends the type, the user id and the reason to the report call, and returns the response as an
 * Int.
 */
package com.vk.api.users

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Reports a user ("type" user) for the given reason. */
class UsersReport(type: String, ownerId: Int, reason: String) : ApiRequest<Int>("users.report") {
    init {
        param("type", type)
        param("user_id", ownerId)
        param("reason", reason)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
