/*
 * Fetches one community and builds it from the first element of the response array, which must not
 * be empty.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.group.Group
import org.json.JSONObject

/** One community by its id. */
class GroupsGetById(groupId: Int) : ApiRequest<Group>("groups.getById") {
    init {
        param("group_id", groupId)
    }

    override fun parse(json: JSONObject) = Group(json.getJSONArray("response").getJSONObject(0))
}
