/*
 * Saves a community's notification switches, sending the map as JSON text such as {"a":true}; the
 * answer is true only for a response of 1.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import org.json.JSONObject

class NotificationSetGroupsSetting(groupId: Int, settings: Map<String, Boolean>) : ApiRequest<Boolean>("notifications.setGroupSettings") {
    init {
        param("group_id", groupId)
        param("settings", JSONObject(settings))
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
