/*
 * Pages through a user's gifts by offset and count; VKList builds one GiftItem per item of the
 * response object.
 */
package com.vk.api.gifts

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.gift.GiftItem
import org.json.JSONObject

/** A page of the gifts a user got. */
class GiftsGet(userId: Int, offset: Int, count: Int) : ApiRequest<VKList<GiftItem>>("gifts.get") {
    init {
        param("user_id", userId)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { GiftItem(it) }
}
