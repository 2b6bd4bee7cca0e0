package com.vk.dto.common

import org.json.JSONObject

/** A list the user sorts friends into. */
class FriendFolder(val id: Int, val name: String) {
    constructor(json: JSONObject) : this(json.optInt("id"), json.optString("name"))
}
