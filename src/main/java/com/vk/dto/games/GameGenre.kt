/*
 * A genre's id and title, given directly or read from JSON.
 */
package com.vk.dto.games

import org.json.JSONObject

class GameGenre(@JvmField val id: Int, @JvmField val title: String) {
    constructor(json: JSONObject) : this(json.optInt("id"), json.optString("title"))
}
