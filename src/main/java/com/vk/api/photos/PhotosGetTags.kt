/*
 * Lists the tags on one photo. The response is a plain array, so the list is filled by hand: each
 * entry gives an id, a point and a target title, plus a product when the tag has one.
 */
package com.vk.api.photos

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.tags.Tag
import org.json.JSONObject

/** The tags on a photo (marked users and goods), each at a point given in fractions of the photo's size. */
class PhotosGetTags(ownerId: Int, photoId: Int) : ApiRequest<VKList<Tag>>("photos.getTags") {
    init {
        param("owner_id", ownerId)
        param("photo_id", photoId)
    }

    override fun parse(json: JSONObject): VKList<Tag> {
        val items = json.getJSONArray("response")
        val tags = VKList<Tag>()
        for (i in 0 until items.length()) {
            val t = items.getJSONObject(i)
            // The product is built only when a product object is present; inside it, price and
            // currency are both required.
            val product = t.optJSONObject("product")?.let { Tag.Product(it.getLong("price"), it.getString("currency")) }
            // Coordinates are read as doubles and narrowed to Float; a missing id, x, y or title
            // throws.
            tags.add(Tag(t.getInt("id"), t.getDouble("x").toFloat(), t.getDouble("y").toFloat(), Tag.Target(t.getString("title"), product)))
        }
        // The array carries no total, so the total is set to the number of tags read.
        tags.total = tags.size
        return tags
    }
}
