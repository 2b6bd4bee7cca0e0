/*
 * Fetches up to count chats of an owner; VKList builds one GroupChat per item of the response
 * object.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.group.GroupChat
import org.json.JSONObject

class GroupsGetChats(ownerId: Int, count: Int) : ApiRequest<VKList<GroupChat>>("groups.getChats") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { GroupChat(it) }
}
