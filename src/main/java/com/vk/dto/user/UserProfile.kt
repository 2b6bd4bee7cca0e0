package com.vk.dto.user

import org.json.JSONObject

/** A user as the server describes one: id and name. */
class UserProfile(json: JSONObject) {
    val uid = json.optInt("id")
    val firstName: String = json.optString("first_name")
    val lastName: String = json.optString("last_name")
    val fullName get() = "$firstName $lastName"
}
