/*
 * Sends the last seen notification id; the result is true only when the response is 1, so a
 * missing field reads as false.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Marks the notifications up to the given one as read. */
class NotificationsMarkAsRead(lastSeenId: Int) : ApiRequest<Boolean>("notifications.markAsRead") {
    init {
        param("last_seen_id", lastSeenId)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
