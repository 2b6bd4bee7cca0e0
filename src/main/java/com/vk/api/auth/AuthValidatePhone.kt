/*
 * Starts phone verification; the returned sid is what AuthValidatePhoneConfirm takes along with
 * the code.
 */
package com.vk.api.auth

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends a verification code to the phone; gives the verification's id. */
class AuthValidatePhone(phone: String, service: String) : ApiRequest<String>("auth.validatePhone") {
    init {
        param("phone", phone)
        param("service", service)
    }

    /**
     * Only sid is read from the response object.
     */
    override fun parse(json: JSONObject): String = json.getJSONObject("response").getString("sid")
}
