/*
 * Fetches up to count links of an owner, and VKList reads each item as a Group.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import org.json.JSONObject

class GroupsGetLinks(ownerId: Int, count: Int) : ApiRequest<VKList<Group>>("groups.getLinks") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Group(it) }
}
