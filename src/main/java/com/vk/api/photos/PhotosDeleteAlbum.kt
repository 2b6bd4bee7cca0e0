/*
 * Deletes an album by id and reads success as a response of exactly 1.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Deletes an album with its photos; a community album is named by its group. */
class PhotosDeleteAlbum(albumId: Int, ownerId: Int) : ApiRequest<Boolean>("photos.deleteAlbum") {
    init {
        param("album_id", albumId)
        // A negative owner is a community, so owner -42 sends group_id 42; a positive owner adds
        // no owner parameter at all.
        if (ownerId < 0) param("group_id", -ownerId)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
