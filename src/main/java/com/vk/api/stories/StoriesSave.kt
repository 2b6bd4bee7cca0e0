/*
 * Builds the story save request from the story's size plus any clickable stickers added before it
 * is sent, then parses the response object into a StoryEntry.
 */
package com.vk.api.stories

import com.vk.api.base.ApiRequest
import com.vk.dto.stories.model.StoryEntry
import org.json.JSONObject

/** Posts a new story of the current user (it goes into their archive too); answers the story. */
class StoriesSave(width: Int, height: Int) : ApiRequest<StoryEntry>("stories.save") {
    /**
     * Collects each sticker as type:value, in the order it was added.
     */
    private val stickers = ArrayList<String>()

    init {
        param("width", width)
        param("height", height)
    }

    /** A clickable sticker on the story: "hashtag" with its tag, "place" with its id, ... */
    fun sticker(type: String, value: String) = apply {
        stickers.add("$type:$value")
        // The parameter is rebuilt from the whole list on every call, so after hashtag x and then
        // place 5 it holds "hashtag:x,place:5".
        param("clickable_stickers", stickers.joinToString(","))
    }

    override fun parse(json: JSONObject) = StoryEntry.parse(json.getJSONObject("response"))
}
