/*
 * Parses one search hint. "type" is required and throws JSONException if absent, while profile and
 * group stay null unless present.
 */
package com.vk.dto.search

import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** One search hint: a user ("profile") or a community ("group"). */
class SearchItem(json: JSONObject) {
    val type: String = json.getString("type")
    val profile: UserProfile? = json.optJSONObject("profile")?.let { UserProfile(it) }
    val group: Group? = json.optJSONObject("group")?.let { Group(it) }
}
