/*
 * Calls a server-side execute method and splits its response into albums and a photo count.
 */
package com.vk.api.execute

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.PhotoAlbum
import org.json.JSONObject

/** A community's photo albums and the count of all its photos, in one call. */
class ExecuteGetCommunityPhotosCounter(groupId: Int) : ApiRequest<ExecuteGetCommunityPhotosCounter.Result>("execute.getCommunityPhotosCounter") {
    class Result(val photos: VKList<PhotoAlbum>, val counter: Int)

    init {
        param("group_id", groupId)
    }

    override fun parse(json: JSONObject) = json.getJSONObject("response").let {
        // albums must be present; a missing photos_count becomes 0.
        Result(VKList(it.getJSONObject("albums")) { a -> PhotoAlbum(a) }, it.optInt("photos_count"))
    }
}
