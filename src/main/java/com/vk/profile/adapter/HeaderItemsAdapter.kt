/*
 * An InfoItemsAdapter that appends rows one at a time and notifies only the newly inserted
 * position.
 */
package com.vk.profile.adapter

/** Rows added one by one (a list's header items). */
class HeaderItemsAdapter : InfoItemsAdapter() {
    fun add(item: BaseInfoItem) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }
}
