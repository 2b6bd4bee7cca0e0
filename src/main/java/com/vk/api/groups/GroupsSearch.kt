/*
 * Searches communities by text with offset and count paging; VKList builds one Group per item of
 * the response object.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import org.json.JSONObject

/** Communities whose name holds the query. */
class GroupsSearch(query: String, offset: Int, count: Int) : ApiRequest<VKList<Group>>("groups.search") {
    init {
        param("q", query)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Group(it) }
}
