/*
 * A playlist's id and title, with 0 and empty defaults.
 */
package com.vk.dto.music

import org.json.JSONObject

class Playlist(json: JSONObject) {
    val id = json.optInt("id")
    val title: String = json.optString("title")
}
