/*
 * Sends one gift to several users at once, with the ids joined by commas, e.g. [4, 8] as "4,8".
 */
package com.vk.api.gifts

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Sends a gift to users; the answer is the sender's gift balance left. */
class GiftsSend(userIds: List<Int>, giftId: Int, message: String, privacy: Int) : ApiRequest<Int>("gifts.send") {
    init {
        param("user_ids", userIds.joinToString(","))
        param("gift_id", giftId)
        param("message", message)
        param("privacy", privacy)
    }

    /**
     * balance must be present in the response object.
     */
    override fun parse(json: JSONObject) = json.getJSONObject("response").getInt("balance")
}
