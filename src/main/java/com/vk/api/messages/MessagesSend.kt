/*
 * Builds messages.send for one peer. Each builder method adds one parameter and returns the
 * request. For example, a story with ownerId -5 and id 12 goes as the attachment story-5_12.
 */
package com.vk.api.messages

import android.util.Base64
import com.vk.api.base.ApiRequest
import com.vk.dto.stories.model.StoryEntry
import org.json.JSONObject

/** Sends a message (a text, a sticker or a voice recording, a story reply with the story); the answer is the new message's id. */
class MessagesSend(peerId: Int) : ApiRequest<Int>("messages.send") {
    init {
        param("peer_id", peerId)
    }

    constructor(peerId: Int, message: String) : this(peerId) {
        param("message", message)
    }

    /**
     * Replaces any message set earlier, since parameters are keyed by name.
     */
    fun text(message: String) = apply { param("message", message) }

    fun sticker(stickerId: Int) = apply { param("sticker_id", stickerId) }

    /**
     * NO_WRAP keeps the Base64 text free of line breaks.
     */
    fun voice(recording: ByteArray) = apply { param("audio_message", Base64.encodeToString(recording, Base64.NO_WRAP)) }

    /** A reply to the story: the story goes with the message. */
    fun story(story: StoryEntry) = apply { param("attachment", "story${story.ownerId}_${story.id}") }

    override fun parse(json: JSONObject) = json.getInt("response")
}
