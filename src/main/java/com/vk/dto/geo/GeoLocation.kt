package com.vk.dto.geo

import org.json.JSONObject

/** A place: its id, title and address. */
class GeoLocation(val id: Int, val title: String, val address: String) {
    companion object {
        fun parse(o: JSONObject) = GeoLocation(o.getInt("id"), o.getString("title"), o.optString("address"))
    }
}
