/*
 * Sends one owner id to the recents call and returns the response as an Int; a non-numeric
 * response throws.
 */
package com.vk.api.search

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Puts an owner at the top of the user's recent searches. */
class SearchAddRecents(ownerId: Int) : ApiRequest<Int>("search.addRecents") {
    init {
        param("owner_id", ownerId)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
