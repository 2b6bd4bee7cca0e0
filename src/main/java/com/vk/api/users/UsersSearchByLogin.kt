/*
 * Looks up users by the query, building each profile by hand from the response's items and
 * returning them as an ArrayList.
 */
package com.vk.api.users

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** Users whose login (phone or email) is the query, or whose name contains it. */
class UsersSearchByLogin(query: String) : ApiRequest<ArrayList<UserProfile>>("users.searchByLogin") {
    init {
        param("q", query)
    }

    override fun parse(json: JSONObject): ArrayList<UserProfile> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return ArrayList((0 until items.length()).map { i ->
            val o = items.getJSONObject(i)
            // Fields are set one by one instead of through the JSON constructor. Missing names,
            // photo or home town become empty strings through optString, while a missing id
            // throws.
            UserProfile().apply {
                uid = o.getInt("id")
                firstName = o.optString("first_name")
                lastName = o.optString("last_name")
                // The full name is first and last name with a space, so Anna and Lee give "Anna
                // Lee".
                fullName = "$firstName $lastName"
                photo = o.optString("photo_100")
                homePlace = o.optString("home_town")
            }
        })
    }
}
