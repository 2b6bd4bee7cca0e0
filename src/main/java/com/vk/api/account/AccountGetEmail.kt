/*
 * Returns the email and its signature in the shared Result type. An absent or empty sign becomes
 * null, while a missing email makes parsing throw.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The signed-in user's email, signed for the web app asking. */
class AccountGetEmail(appId: Int) : ApiRequest<AccountGetSignedData.Result>("account.getEmail") {
    init {
        param("app_id", appId)
    }

    override fun parse(json: JSONObject): AccountGetSignedData.Result {
        val response = json.getJSONObject("response")
        return AccountGetSignedData.Result(response.getString("email"), response.optString("sign").ifEmpty { null })
    }
}
