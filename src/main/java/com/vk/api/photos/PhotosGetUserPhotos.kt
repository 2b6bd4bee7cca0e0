/*
 * Fetches a page of the photos a user is tagged on, by user id, offset and count, and parses it
 * into a counted list of Photo.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import org.json.JSONObject

/** A page of the photos a user is tagged on. */
class PhotosGetUserPhotos(uid: Int, offset: Int, count: Int) : ApiRequest<VKList<Photo>>("photos.getUserPhotos") {
    init {
        param("user_id", uid)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { Photo(it) }
}
