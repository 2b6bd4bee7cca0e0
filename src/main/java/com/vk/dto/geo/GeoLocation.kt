package com.vk.dto.geo

import org.json.JSONObject

/** A place: id, title (null for bare coordinates) and where it is. */
class GeoLocation(val id: Int, val title: String?, val latitude: Double, val longitude: Double, val address: String? = null) {
    constructor(json: JSONObject) : this(json.optInt("id"), json.optString("title").ifEmpty { null },
        json.optDouble("latitude"), json.optDouble("longitude"), json.optString("address").ifEmpty { null })
}
