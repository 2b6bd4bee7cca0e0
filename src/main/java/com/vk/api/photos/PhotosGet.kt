/*
 * Asks for one page of an album's photos by owner, album, offset and count, and parses the
 * response object into a counted list of Photo.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import org.json.JSONObject

/** A page of an album's photos; in edit mode the newest come first. */
class PhotosGet(uid: Int, albumId: Int, offset: Int, count: Int, editMode: Boolean) : ApiRequest<VKList<Photo>>("photos.get") {
    init {
        param("owner_id", uid)
        param("album_id", albumId)
        param("offset", offset)
        param("count", count)
        // The edit flag is sent as the number 1 or 0, not as a boolean.
        param("rev", if (editMode) 1 else 0)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Photo(it) }
}
