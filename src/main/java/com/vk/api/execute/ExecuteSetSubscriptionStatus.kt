/*
 * Builds the subscription change only through create(); value 1 subscribes and 0 unsubscribes.
 */
package com.vk.api.execute

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Subscribes to an owner: a friend request to a user (id > 0), joining a community (id < 0); or unsubscribes. */
class ExecuteSetSubscriptionStatus private constructor(ownerId: Int, subscribe: Boolean) :
    ApiRequest<Int>("execute.setSubscriptionStatus") {
    init {
        param("owner_id", ownerId)
        param("value", if (subscribe) 1 else 0)
    }

    /**
     * A null value adds nothing. Both setters return the request typed as ApiRequest, so neither
     * can be chained after the other; call each on the created object.
     */
    fun setTrackCode(trackCode: String?) = param("track_code", trackCode)

    fun setRef(ref: String?) = param("ref", ref)

    override fun parse(json: JSONObject) = json.getInt("response")

    companion object {
        @JvmStatic
        fun create(ownerId: Int, subscribe: Boolean) = ExecuteSetSubscriptionStatus(ownerId, subscribe)
    }
}
