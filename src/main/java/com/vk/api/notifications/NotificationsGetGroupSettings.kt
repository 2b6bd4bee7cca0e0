/*
 * Fetches a community's notification settings; the response is a bare array, read as one
 * SettingsSection per element in server order.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import data.dto.notifications.settings.SettingsSection
import org.json.JSONObject

class NotificationsGetGroupSettings(groupId: Int) : ApiRequest<List<SettingsSection>>("notifications.getGroupSettings") {
    init {
        param("group_id", groupId)
    }

    override fun parse(json: JSONObject): List<SettingsSection> {
        val sections = json.getJSONArray("response")
        return (0 until sections.length()).map { SettingsSection(sections.getJSONObject(it)) }
    }
}
