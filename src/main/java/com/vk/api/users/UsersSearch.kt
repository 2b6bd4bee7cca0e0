/*
 * Sends the query, the gender, age range and relationship from the search params, and a page
 * window; the answer is parsed into a counted list of profiles.
 */
package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.user.UserProfile
import com.vk.search.PeopleSearchParams
import org.json.JSONObject

/** People whose name matches the query, within the filters. */
class UsersSearch(query: String, params: PeopleSearchParams, offset: Int, count: Int) : ApiRequest<VKList<UserProfile>>("users.search") {
    init {
        param("q", query)
        param("sex", params.gender)
        param("age_from", params.ageFrom)
        param("age_to", params.ageTo)
        // Relationship is sent as its id, not as the object.
        param("status", params.relationship.id)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { UserProfile(it) }
}
