package com.vk.dto.narratives

import org.json.JSONObject

/** A narrative (a saved set of stories) of an owner. */
class Narrative(json: JSONObject) {
    val id = json.optInt("id")
    val ownerId = json.optInt("owner_id")
    val title: String = json.optString("title")
    var seen = json.optBoolean("seen")
        private set

    fun setSeen(seen: Boolean) {
        this.seen = seen
    }
}
