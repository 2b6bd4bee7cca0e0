/*
 * Reads an address from JSON; a missing distance reads as -1, and missing coordinates read as NaN
 * through org.json's optDouble.
 */
package com.vk.dto.profile

import org.json.JSONObject

/** A community's address: title, street address, place and (with the user's location) distance in metres. */
class Address(json: JSONObject) {
    val id = json.optInt("id")
    val title: String = json.optString("title")
    val address: String = json.optString("address")
    val latitude = json.optDouble("latitude")
    val longitude = json.optDouble("longitude")
    val distance = json.optInt("distance", -1)
}
