package com.vk.api.places

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.geo.GeoLocation
import org.json.JSONObject

/** Places whose title holds the query. */
class PlacesSearch(query: String, count: Int) : ApiRequest<VKList<GeoLocation>>("places.search") {
    init {
        param("q", query)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response"), GeoLocation::parse)
}
