/*
 * Asks for up to count videos of an owner and parses the response object into a counted list of
 * VideoFile.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.common.VideoFile
import com.vk.dto.common.data.VKList
import org.json.JSONObject

class VideoGet(ownerId: Int, count: Int) : ApiRequest<VKList<VideoFile>>("video.get") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { VideoFile(it) }
}
