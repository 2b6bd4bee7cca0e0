/*
 * Adds a community as a notification source, sending the map as JSON text, e.g. {"x":false}; the
 * answer is true only for a response of 1.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Adds a community to the notification sources with the given switches (setting id to on). */
class NotificationsAddGroupSource(groupId: Int, settings: Map<String, Boolean>) : ApiRequest<Boolean>("notifications.addGroupSource") {
    init {
        param("group_id", groupId)
        param("settings", JSONObject(settings))
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
