/*
 * A topic's id and title, with 0 and empty defaults.
 */
package com.vk.dto.board

import org.json.JSONObject

/** A discussion topic of a community's board. */
class BoardTopic(json: JSONObject) {
    val id = json.optInt("id")
    val title: String = json.optString("title")
}
