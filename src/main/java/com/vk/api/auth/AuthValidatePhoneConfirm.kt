/*
 * Second step of phone verification: sends the sid from AuthValidatePhone with the entered code,
 * and returns the session as the pair's first value and the token as its second.
 */
package com.vk.api.auth

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Checks the code of a verification; gives its session and token. */
class AuthValidatePhoneConfirm(sid: String, code: String) : ApiRequest<Pair<String, String>>("auth.validatePhoneConfirm") {
    init {
        param("sid", sid)
        param("code", code)
    }

    override fun parse(json: JSONObject): Pair<String, String> {
        val response = json.getJSONObject("response")
        return response.getString("validate_session") to response.getString("validate_token")
    }

    companion object {
        const val WRONG_CODE = 1110
    }
}
