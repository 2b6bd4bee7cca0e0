package com.vk.dto.user

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/** A user (uid > 0) or community (uid < 0) as lists show it. */
open class UserProfile() : Parcelable {
    @JvmField
    var uid = 0
    var firstName = ""
    var lastName = ""
    @JvmField
    var fullName = ""
    @JvmField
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

    protected constructor(parcel: Parcel) : this() {
        uid = parcel.readInt()
        firstName = parcel.readString()!!
        lastName = parcel.readString()!!
        fullName = parcel.readString()!!
        photo = parcel.readString()!!
        friendStatus = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(uid)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(fullName)
        dest.writeString(photo)
        dest.writeInt(friendStatus)
    }

    override fun describeContents() = 0

    /** Friends both ways (friend_status 3). */
    fun isFriend() = friendStatus == 3

    fun isGroup() = uid < 0

    override fun equals(other: Any?) = other is UserProfile && other.uid == uid

    override fun hashCode() = uid

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(parcel: Parcel) = UserProfile(parcel)

            override fun newArray(size: Int) = arrayOfNulls<UserProfile>(size)
        }
    }

    enum class ObjectType(val type: String) { UNKNOWN("unknown"), USER("profile"), GROUP("group") }
}
