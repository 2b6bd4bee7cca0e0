package com.vk.dto.photo

import org.json.JSONObject

/** One photo of an album: its ids, caption and image address. */
open class Photo(json: JSONObject) {
    val id = json.optInt("id")
    var ownerID = json.optInt("owner_id")
    val albumID = json.optInt("album_id")
    val text: String = json.optString("text")
    val url: String = json.optString("url")
}
