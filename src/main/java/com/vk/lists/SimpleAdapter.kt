package com.vk.lists

import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.InfoItemsAdapter

/** Rows added one by one (a list's header items). */
class SimpleAdapter : InfoItemsAdapter() {
    fun add(item: BaseInfoItem) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }
}
