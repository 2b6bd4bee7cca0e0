package com.vk.api.places

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.geo.GeoLocation
import org.json.JSONObject

/** Places whose title holds the query (all without one), nearest to the coordinates first. */
class PlacesSearch(query: String?, latitude: Double?, longitude: Double?, offset: Int, count: Int) : ApiRequest<VKList<GeoLocation>>("places.search") {
    init {
        param("q", query)
        param("latitude", latitude)
        param("longitude", longitude)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { GeoLocation(it) }
}
