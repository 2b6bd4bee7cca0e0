/*
 * Posts a message on an owner's wall and reads the new post's id from the response object; a
 * missing id throws.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Posts a message on the owner's wall; the answer is the new post's id. */
class WallPost(ownerId: Int, message: String) : ApiRequest<Int>("wall.post") {
    init {
        param("owner_id", ownerId)
        param("message", message)
    }

    override fun parse(json: JSONObject) = json.getJSONObject("response").getInt("post_id")
}
