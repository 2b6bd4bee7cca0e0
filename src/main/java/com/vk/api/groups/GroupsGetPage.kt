/*
 * Makes the same groups.getById call as GroupsGetById with extra fields, and builds an
 * ExtendedCommunityProfile from the first element of the response array.
 */
package com.vk.api.groups

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** A community's page fields (description, members, cover, whether the user administers it). */
class GroupsGetPage(groupId: Int) : ApiRequest<ExtendedCommunityProfile>("groups.getById") {
    init {
        param("group_id", groupId)
        param("fields", "description,members_count,cover,is_admin,addresses")
    }

    override fun parse(json: JSONObject) = ExtendedCommunityProfile(json.getJSONArray("response").getJSONObject(0))
}
