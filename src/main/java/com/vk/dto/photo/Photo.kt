/*
 * Holds one photo read from a server JSON object, with its ids, caption, image URL and
 * coordinates, plus tags and an address that start empty.
 */
package com.vk.dto.photo

import org.json.JSONObject

import com.vk.dto.common.data.VKList
import com.vk.dto.tags.Tag

/** A photo with where it was taken, its resolved address and its tags once loaded. */
open class Photo(var latitude: Double = 0.0, var longitude: Double = 0.0) {
    var address: String? = null
    var addressLoading = false
    var tags = VKList<Tag>()
    var tagsLoaded = false

    var id = 0
    var ownerID = 0
    var albumID = 0
    var text = ""
    var url = ""

    /** A photo as the server lists it: ids, caption and image address. */
    constructor(json: JSONObject) : this(json.optDouble("lat", 0.0), json.optDouble("long", 0.0)) {
        id = json.optInt("id")
        ownerID = json.optInt("owner_id")
        albumID = json.optInt("album_id")
        text = json.optString("text")
        url = json.optString("url")
    }

    /**
     * A photo counts as located unless both coordinates are exactly 0.0, which is also what a
     * missing "lat" or "long" reads as.
     */
    fun hasLocation() = latitude != 0.0 || longitude != 0.0
}
