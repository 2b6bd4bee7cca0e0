package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** Users whose login (phone, email or screen name) or name matches the query. */
class UsersSearch(query: String) : ApiRequest<ArrayList<UserProfile>>("users.search") {
    init {
        param("q", query)
        param("fields", "photo_100,home_town")
    }

    override fun parse(json: JSONObject): ArrayList<UserProfile> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return ArrayList((0 until items.length()).map { i ->
            val o = items.getJSONObject(i)
            UserProfile().apply {
                uid = o.getInt("id")
                firstName = o.optString("first_name")
                lastName = o.optString("last_name")
                fullName = "$firstName $lastName"
                photo = o.optString("photo_100")
                homePlace = o.optString("home_town")
            }
        })
    }
}
