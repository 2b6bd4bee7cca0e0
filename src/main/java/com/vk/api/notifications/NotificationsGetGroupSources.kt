/*
 * Pages through the communities that are notification sources, by offset and count; VKList builds
 * one Group per item of the response object.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import org.json.JSONObject

/** The communities whose notifications the user gets. */
class NotificationsGetGroupSources(offset: Int, count: Int) : ApiRequest<VKList<Group>>("notifications.getGroupSources") {
    init {
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Group(it) }
}
