package com.vk.dto.user

import org.json.JSONObject

/** A user (uid > 0) or community (uid < 0) as lists show it. */
class UserProfile() {
    var uid = 0
    var firstName = ""
    var lastName = ""
    var fullName = ""
    var photo = ""
    var info = ""
    var ref: String? = null
    var isSubscribed = false
    var friendStatus = 0
    var objectType: ObjectType? = null
    val extras = HashMap<String, Any>()

    constructor(json: JSONObject) : this() {
        uid = json.optInt("id")
        firstName = json.optString("first_name")
        lastName = json.optString("last_name")
        fullName = json.optString("name", "$firstName $lastName".trim())
        photo = json.optString("photo_100")
        info = json.optString("info")
        friendStatus = json.optInt("friend_status")
        isSubscribed = friendStatus != 0 || json.optInt("is_member") == 1
        objectType = if (uid < 0) ObjectType.GROUP else ObjectType.USER
    }

    /** Friends both ways (friend_status 3). */
    fun isFriend() = friendStatus == 3

    fun isGroup() = uid < 0

    override fun equals(other: Any?) = other is UserProfile && other.uid == uid

    override fun hashCode() = uid

    enum class ObjectType(val type: String) { UNKNOWN("unknown"), USER("profile"), GROUP("group") }
}
