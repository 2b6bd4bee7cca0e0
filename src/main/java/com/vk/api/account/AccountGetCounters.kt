/*
 * Returns the response object without parsing it, so callers read each counter field themselves.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The signed-in user's counters: unread messages, memories, friend requests, notifications. */
class AccountGetCounters : ApiRequest<JSONObject>("account.getCounters") {
    override fun parse(json: JSONObject): JSONObject = json.getJSONObject("response")
}
