/*
 * Fetches friends with a fixed set of profile fields and asks for friend lists as well.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import com.vk.dto.common.FriendFolder
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A user's friends, and for the account itself its friend lists. */
class FriendsGet(uid: Int, onlyOnline: Boolean) : ApiRequest<FriendsGet.Result>("friends.get") {
    init {
        param("user_id", uid)
        param("fields", "photo_100,sex,online,domain")
        param("need_lists", 1)
        if (onlyOnline) param("online", 1)
    }

    override fun parse(json: JSONObject): Result {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        val lists = response.optJSONArray("lists")
        return Result(
            (0 until items.length()).map { UserProfile(items.getJSONObject(it)) },
            (0 until (lists?.length() ?: 0)).map { FriendFolder(lists!!.getJSONObject(it)) }
        )
    }

    class Result(@JvmField val friends: List<UserProfile>, @JvmField val folders: List<FriendFolder>)
}
