/*
 * Pages through a user's communities with extended set to 1, and caches what it reads.
 */
package com.vk.api.groups

import com.dalsaza.lite.cache.Cache
import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import org.json.JSONObject

/** The communities a user is a member of. */
class GroupsGet(userId: Int, offset: Int, count: Int) : ApiRequest<VKList<Group>>("groups.get") {
    init {
        param("user_id", userId)
        param("offset", offset)
        param("count", count)
        param("extended", 1)
    }

    /** The communities are also kept in the app's cache of communities seen. */
    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Group(it) }.also { Cache.putGroups(it) }
}
