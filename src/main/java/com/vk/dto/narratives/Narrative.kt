/*
 * Reads a narrative's ids, title and seen flag from JSON, with each story parsed by
 * StoryEntry.parse; a missing stories array gives an empty list, and setSeen changes the flag
 * later.
 */
package com.vk.dto.narratives

import com.vk.dto.stories.model.StoryEntry
import org.json.JSONObject

/** A narrative (a saved set of stories) of an owner. */
class Narrative(json: JSONObject) {
    val id = json.optInt("id")
    val ownerId = json.optInt("owner_id")
    val title: String = json.optString("title")
    val stories = json.optJSONArray("stories")?.let { a -> (0 until a.length()).map { StoryEntry.parse(a.getJSONObject(it)) } }.orEmpty()
    var seen = json.optBoolean("seen")
        private set

    fun setSeen(seen: Boolean) {
        this.seen = seen
    }
}
