/*
 * A community chat's id, title and member count, with 0 and empty defaults.
 */
package com.vk.dto.group

import org.json.JSONObject

/** A chat of a community. */
class GroupChat(json: JSONObject) {
    val id = json.optInt("id")
    val title: String = json.optString("title")
    val membersCount = json.optInt("members_count")
}
