/*
 * Sends one owner id to the wall subscribe call and returns the response as an Int.
 */
package com.vk.api.wall

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Gets the owner's posts in the account's news. */
class WallSubscribe(ownerId: Int) : ApiRequest<Int>("wall.subscribe") {
    init {
        param("owner_id", ownerId)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
