/*
 * Reads a link from JSON: a missing url throws JSONException, while a missing type or title
 * becomes an empty string.
 */
package com.vk.dto.actionlinks

import org.json.JSONObject

/** A link attached to a video or live: where it leads, of what type, under what title. */
class ActionLink(val url: String, val type: String, val title: String) {
    constructor(json: JSONObject) : this(json.getString("url"), json.optString("type"), json.optString("title"))
}
