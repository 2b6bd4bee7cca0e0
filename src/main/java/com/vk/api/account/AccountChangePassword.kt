/*
 * Sends the old and new password as two parameters of the request and returns the integer found in
 * the response field.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

class AccountChangePassword(oldPassword: String, newPassword: String) : ApiRequest<Int>("account.changePassword") {
    init {
        param("old_password", oldPassword)
        param("new_password", newPassword)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
