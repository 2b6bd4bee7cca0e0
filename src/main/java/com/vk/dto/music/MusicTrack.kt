/*
 * A track's id, artist and title, with 0 and empty defaults.
 */
package com.vk.dto.music

import org.json.JSONObject

class MusicTrack(json: JSONObject) {
    val id = json.optInt("id")
    val artist: String = json.optString("artist")
    val title: String = json.optString("title")
}
