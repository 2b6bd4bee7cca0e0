/*
 * Sends only screen_name through the profile-saving method and returns the screen_name field of
 * the response; if that field is missing, parsing throws.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sets the account's short address; the answer is the address saved. */
class AccountSaveScreenName(screenName: String) : ApiRequest<String>("account.saveProfileInfo") {
    init {
        param("screen_name", screenName)
    }

    override fun parse(json: JSONObject): String = json.getJSONObject("response").getString("screen_name")
}
