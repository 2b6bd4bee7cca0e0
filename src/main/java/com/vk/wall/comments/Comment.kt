/*
 * Wall post and comment models parsed from API JSON. Ids are required, so a missing one throws,
 * while text falls back to an empty string.
 */
package com.vk.wall.comments

import org.json.JSONObject

class Post(json: JSONObject) {
    val ownerId = json.getInt("owner_id")
    val id = json.getInt("id")
    val text: String = json.optString("text")
}

class Comment(json: JSONObject, val authorName: String) {
    val id = json.getInt("id")
    val fromId = json.getInt("from_id")
    val text: String = json.optString("text")
    /**
     * 0 when the comment replies to no other comment.
     */
    val replyTo = json.optInt("reply_to_comment")
    /** The sticker the comment consists of, 0 for none. */
    val stickerId = json.optInt("sticker_id")
}
