/*
 * Sends a notification id to the hide call; success means a response of exactly 1, so any other or
 * missing value gives false.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Hides one notification from the list. */
class NotificationsHide(notificationId: Int) : ApiRequest<Boolean>("notifications.hide") {
    init {
        param("notification_id", notificationId)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
