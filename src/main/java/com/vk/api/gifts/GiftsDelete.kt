/*
 * Deletes one gift by its id; true only when response is 1, and a missing response gives false.
 */
package com.vk.api.gifts

import com.vk.api.base.ApiRequest
import com.vk.dto.gift.GiftItem
import org.json.JSONObject

/** Removes a gift from the current user's list. */
class GiftsDelete(item: GiftItem) : ApiRequest<Boolean>("gifts.delete") {
    init {
        param("id", item.id)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
