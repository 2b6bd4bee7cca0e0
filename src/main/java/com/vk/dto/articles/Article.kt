/*
 * An article's id and title, with 0 and empty defaults.
 */
package com.vk.dto.articles

import org.json.JSONObject

class Article(json: JSONObject) {
    val id = json.optInt("id")
    val title: String = json.optString("title")
}
