package com.vk.api.messages

import com.vk.api.base.ApiRequest
import com.vk.dto.stories.model.StoryEntry
import org.json.JSONObject

/** A message to a user, a reply to their story: a text or a sticker, with the story attached. */
class MessagesSend(peerId: Int, story: StoryEntry) : ApiRequest<Int>("messages.send") {
    init {
        param("peer_id", peerId)
        param("attachment", "story${story.ownerId}_${story.id}")
    }

    fun text(message: String) = apply { param("message", message) }

    fun sticker(stickerId: Int) = apply { param("sticker_id", stickerId) }

    override fun parse(json: JSONObject) = json.getInt("response")
}
