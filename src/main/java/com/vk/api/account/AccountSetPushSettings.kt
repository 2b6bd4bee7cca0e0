/*
 * Success means a response value of exactly 1; any other value, or a missing response, reads as
 * false instead of throwing.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sets one push notification setting of the account ("on" or "off"). */
class AccountSetPushSettings(key: String, value: String) : ApiRequest<Boolean>("account.setPushSettings") {
    init {
        param("key", key)
        param("value", value)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
