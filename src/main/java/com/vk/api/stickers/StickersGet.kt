/*
 * Takes no parameters and parses the response object into a counted list, using StickerItem.parse
 * for each item.
 */
package com.vk.api.stickers

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.stickers.StickerItem
import org.json.JSONObject

/** The stickers the current user can send. */
class StickersGet : ApiRequest<VKList<StickerItem>>("stickers.get") {
    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response"), StickerItem::parse)
}
