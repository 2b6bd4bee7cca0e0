/*
 * One class serves both ways, taking the method name from ban. The owner id is the only parameter,
 * and the integer in the response is returned as it is.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Adds the user to the account's blacklist (ban) or takes them off it. */
class AccountBan(ownerId: Int, ban: Boolean) : ApiRequest<Int>(if (ban) "account.ban" else "account.unban") {
    init {
        param("owner_id", ownerId)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
