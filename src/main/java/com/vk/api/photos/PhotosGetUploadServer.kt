/*
 * Asks for the upload address of an album, naming a community album by its group in the same way
 * as the album delete call.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The address to upload a photo of the album to. */
class PhotosGetUploadServer(albumId: Int, ownerId: Int) : ApiRequest<String>("photos.getUploadServer") {
    init {
        param("album_id", albumId)
        if (ownerId < 0) param("group_id", -ownerId)
    }

    /**
     * A response without upload_url throws instead of returning an empty address.
     */
    override fun parse(json: JSONObject): String = json.getJSONObject("response").getString("upload_url")
}
