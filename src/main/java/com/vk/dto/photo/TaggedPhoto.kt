/*
 * Adds to a JSON-read photo the tag id and placer id, both 0 when absent; owner starts null.
 */
package com.vk.dto.photo

import com.vk.dto.user.UserProfile
import org.json.JSONObject

/** A photo the user was tagged on, with the tag and who placed it. */
class TaggedPhoto(json: JSONObject) : Photo(json) {
    var owner: UserProfile? = null
    val tagPlacerID = json.optInt("placer_id")
    val tagID = json.optInt("tag_id")
}
