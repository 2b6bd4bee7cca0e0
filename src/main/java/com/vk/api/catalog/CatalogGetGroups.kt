/*
 * Reads the catalog into a tree of UIBlocks.
 */
package com.vk.api.catalog

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.dto.group.Group
import org.json.JSONObject

/** The communities catalog of a user: its sections, each a titled list of communities. */
class CatalogGetGroups(userId: Int) : ApiRequest<UIBlock>("catalog.getGroups") {
    init {
        // 0 leaves user_id out of the call.
        if (userId != 0) param("user_id", userId)
    }

    override fun parse(json: JSONObject): UIBlock {
        val sections = json.getJSONObject("response").getJSONArray("sections")
        // The root block has an empty title and no items of its own. Its children are one block
        // per section, each holding the section's title and its communities in server order.
        return UIBlock("", emptyList(), (0 until sections.length()).map { i ->
            val section = sections.getJSONObject(i)
            val items = section.getJSONArray("items")
            UIBlock(section.getString("title"), (0 until items.length()).map { Group(items.getJSONObject(it)) })
        })
    }
}
