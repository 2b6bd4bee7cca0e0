/*
 * Sends an album's new title and description with its album and owner ids as given; the result is
 * true only when the response is 1.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

class PhotosEditAlbum(albumId: Int, ownerId: Int, title: String, description: String) : ApiRequest<Boolean>("photos.editAlbum") {
    init {
        param("album_id", albumId)
        param("owner_id", ownerId)
        param("title", title)
        param("description", description)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
