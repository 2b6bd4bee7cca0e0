/*
 * Pairs each album's title with its count, taken straight from the items; a missing title or count
 * throws.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import org.json.JSONObject

/** The current user's video albums: their titles and video counts. */
class VideoGetAlbums : ApiRequest<VKList<Pair<String, Int>>>("video.getAlbums") {
    override fun parse(json: JSONObject) = VKList(json.getJSONObject("response")) { it.getString("title") to it.getInt("count") }
}
