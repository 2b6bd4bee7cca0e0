/*
 * Removes a community from the notification sources; true only when response is 1.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import org.json.JSONObject

class NotificationsDeleteGroupSource(groupId: Int) : ApiRequest<Boolean>("notifications.deleteGroupSource") {
    init {
        param("group_id", groupId)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
