package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** Users by id, with the given fields. */
class UsersGetUsersAndGroups(ids: List<Int>, fields: Array<String>) : ApiRequest<ArrayList<UserProfile>>("users.get") {
    init {
        param("user_ids", ids.joinToString(","))
        param("fields", (fields + "photo_100").joinToString(","))
    }

    override fun parse(json: JSONObject): ArrayList<UserProfile> {
        val items = json.getJSONArray("response")
        return ArrayList((0 until items.length()).map { i ->
            val o = items.getJSONObject(i)
            UserProfile().apply {
                uid = o.getInt("id")
                firstName = o.optString("first_name")
                lastName = o.optString("last_name")
                fullName = "$firstName $lastName"
                photo = o.optString("photo_100")
            }
        })
    }
}
