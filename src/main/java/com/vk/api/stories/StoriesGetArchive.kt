/*
 * Asks for a page of archived stories by offset and count, and parses each item with
 * StoryEntry.parse into a counted list.
 */
package com.vk.api.stories

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.stories.model.StoryEntry
import org.json.JSONObject

/** A page of the current user's archived stories, newest first. */
class StoriesGetArchive(offset: Int, count: Int) : ApiRequest<VKList<StoryEntry>>("stories.getArchive") {
    init {
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response"), StoryEntry::parse)
}
