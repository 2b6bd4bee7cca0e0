/*
 * Builds stickers from JSON; id is required, and an empty or missing name becomes null.
 */
package com.vk.dto.stickers

import org.json.JSONObject

/** A sticker: its id, name and picture. */
class StickerItem(val id: Int, val name: String?, val url: String) {
    companion object {
        fun parse(o: JSONObject) = StickerItem(o.getInt("id"), o.optString("name").ifEmpty { null }, o.optString("url"))
    }
}
