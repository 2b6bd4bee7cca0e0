/*
 * One class serves two server methods: the confirm flag picks confirmTag or declineTag at
 * construction. Both take the same owner, photo and tag ids, and both answer 1 on success.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Confirms (or, with confirm false, declines) the tag of the current user on a photo. */
class PhotosConfirmTag(ownerId: Int, photoId: Int, tagId: Int, confirm: Boolean) :
    ApiRequest<Boolean>(if (confirm) "photos.confirmTag" else "photos.declineTag") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
        param("tag_id", tagId)
    }

    override fun parse(json: JSONObject) = json.optInt("response") == 1
}
