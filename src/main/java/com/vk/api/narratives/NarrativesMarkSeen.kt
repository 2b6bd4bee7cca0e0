/*
 * Sends narratives.markSeen with both ids and returns the response integer as it comes.
 */
package com.vk.api.narratives

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Marks an owner's narrative seen. */
class NarrativesMarkSeen(ownerId: Int, id: Int) : ApiRequest<Int>("narratives.markSeen") {
    init {
        param("owner_id", ownerId)
        param("narrative_id", id)
    }

    override fun parse(json: JSONObject) = json.getInt("response")
}
