/*
 * Fetches users through users.get, either with a grammatical case or with a field list, and parses
 * the plain response array into an ArrayList of profiles.
 */
package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** Users by id, with their names in the given grammatical case ("" = nominative). */
class UsersGetUsersAndGroups(ids: List<Int>, nameCase: String) : ApiRequest<ArrayList<UserProfile>>("users.get") {
    init {
        param("user_ids", ids.joinToString(","))
        // An empty case is passed as null rather than as an empty string.
        param("name_case", nameCase.takeIf { it.isNotEmpty() })
    }

    /**
     * Field-list form: no name case, then the fields are joined by commas, so photo_100 and sex
     * become "photo_100,sex".
     */
    constructor(ids: List<Int>, fields: Array<String>) : this(ids, "") {
        setFields(fields)
    }

    /**
     * Returns the request, so it can be chained after construction.
     */
    fun setFields(fields: Array<String>) = apply { param("fields", fields.joinToString(",")) }

    override fun parse(json: JSONObject): ArrayList<UserProfile> {
        val items = json.getJSONArray("response")
        return (0 until items.length()).mapTo(ArrayList()) { UserProfile(items.getJSONObject(it)) }
    }
}
