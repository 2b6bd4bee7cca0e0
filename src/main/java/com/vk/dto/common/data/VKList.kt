/*
 * An ArrayList filled by a per-item parser, with total taken from the JSON count and hasMore
 * starting true until set.
 */
package com.vk.dto.common.data

import org.json.JSONObject

/** One page of a server list, with the total count the server reports. */
class VKList<T>() : ArrayList<T>() {
    var total = 0
    var hasMore = true
        private set

    fun setHasMore(more: Boolean) {
        hasMore = more
    }

    constructor(json: JSONObject, parser: (JSONObject) -> T) : this() {
        total = json.optInt("count")
        // Without an items array the list stays empty but keeps the count.
        val items = json.optJSONArray("items") ?: return
        for (i in 0 until items.length()) add(parser(items.getJSONObject(i)))
    }
}
