package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Confirms the user's tag on a photo. */
class PhotosConfirmTag(ownerId: Int, photoId: Int, tagId: Int) : ApiRequest<Boolean>("photos.confirmTag") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
        param("tag_id", tagId)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
