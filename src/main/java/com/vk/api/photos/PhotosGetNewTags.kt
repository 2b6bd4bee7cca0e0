/*
 * Fetches a page of pending photo tags and returns two lists side by side: the profiles from the
 * response and the tagged photos. The photos are built as TaggedPhoto but typed as plain Photo.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import com.vk.dto.photo.TaggedPhoto
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A page of the photos the user was tagged on and has not confirmed, with the users who placed the tags. */
class PhotosGetNewTags(offset: Int, count: Int) : ApiRequest<PhotosGetNewTags.Result>("photos.getNewTags") {
    /**
     * Profiles and photos are not linked to each other here; the caller matches them.
     */
    class Result(val profiles: List<UserProfile>, val photos: VKList<Photo>)

    init {
        param("offset", offset)
        param("count", count)
    }

    override fun parse(json: JSONObject): Result {
        val response = json.getJSONObject("response")
        val profiles = response.optJSONArray("profiles")
        // A missing profiles array gives an empty list, and the !! is reached only when the length
        // came from a non-null array.
        return Result((0 until (profiles?.length() ?: 0)).map { UserProfile(profiles!!.getJSONObject(it)) },
            VKList<Photo>(response) { TaggedPhoto(it) })
    }
}
