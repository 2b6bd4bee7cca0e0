/*
 * Fetches up to count goods of an owner; VKList builds one Good per item of the response object.
 */
package com.vk.api.market

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import org.json.JSONObject

class MarketGet(ownerId: Int, count: Int) : ApiRequest<VKList<Good>>("market.get") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Good(it) }
}
