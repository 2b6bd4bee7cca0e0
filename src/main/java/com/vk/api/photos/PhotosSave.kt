/*
 * Second step of a photo upload: it takes the JSON the upload server answered, passes on its
 * server, photos_list and hash with the album and caption, and parses the saved photos from the
 * response array.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.dto.photo.Photo
import org.json.JSONObject

/** Saves an uploaded photo (the upload server's answer) into the album. */
class PhotosSave(albumId: Int, ownerId: Int, caption: String, upload: JSONObject) : ApiRequest<List<Photo>>("photos.save") {
    init {
        param("album_id", albumId)
        if (ownerId < 0) param("group_id", -ownerId)
        param("caption", caption)
        // optString turns a missing field of the upload answer into an empty string, so this
        // request is still sent and the server decides.
        param("server", upload.optString("server"))
        param("photos_list", upload.optString("photos_list"))
        param("hash", upload.optString("hash"))
    }

    /**
     * The response is an array, so one upload can yield several photos.
     */
    override fun parse(json: JSONObject): List<Photo> {
        val items = json.getJSONArray("response")
        return (0 until items.length()).map { Photo(items.getJSONObject(it)) }
    }
}
