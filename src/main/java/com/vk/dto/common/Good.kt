/*
 * A product's id, title and price from JSON; the price is kept as the server's string.
 */
package com.vk.dto.common

import org.json.JSONObject

/** A product of a community's market. */
class Good(json: JSONObject) {
    val id = json.optInt("id")
    val title: String = json.optString("title")
    val price: String = json.optString("price")
}
