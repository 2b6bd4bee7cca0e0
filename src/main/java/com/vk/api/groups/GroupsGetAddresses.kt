/*
 * Fetches a community's addresses, with an optional location filter and an optional id filter.
 */
package com.vk.api.groups

import android.location.Location
import com.vk.api.base.ApiRequest
import com.vk.dto.profile.Address
import org.json.JSONObject

/** A community's addresses: nearest first when a location is given, or those named by id in that order. */
class GroupsGetAddresses(groupId: Int, location: Location?, ids: List<Int>?, count: Int) : ApiRequest<List<Address>>("groups.getAddresses") {
    init {
        param("group_id", groupId)
        // Coordinates go as Double text, e.g. 55.75; without a location both are left out.
        location?.let {
            param("latitude", it.latitude)
            param("longitude", it.longitude)
        }
        // A null list sends nothing, [5, 9] sends "5,9", and an empty list sends an empty value.
        ids?.let { param("address_ids", it.joinToString(",")) }
        param("count", count)
    }

    override fun parse(json: JSONObject): List<Address> {
        val items = json.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { Address(items.getJSONObject(it)) }
    }
}
