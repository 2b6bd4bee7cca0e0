/*
 * Joins a community; not_sure is sent only when true, and the answer is true only for a response
 * of 1.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Joins a community; for an event, notSure answers "maybe". */
class GroupsJoin(groupId: Int, notSure: Boolean) : ApiRequest<Boolean>("groups.join") {
    init {
        param("group_id", groupId)
        if (notSure) param("not_sure", 1)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
