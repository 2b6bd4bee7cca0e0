/*
 * Sends auth.logout and returns the integer the server puts in response.
 */
package com.vk.api.auth

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Ends the session of the token it is sent with. */
class AuthLogout : ApiRequest<Int>("auth.logout") {
    override fun parse(json: JSONObject) = json.getInt("response")
}
