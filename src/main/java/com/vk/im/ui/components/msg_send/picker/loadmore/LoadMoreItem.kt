/*
 * Defines one shared load-more row whose fixed id of -1 stays stable across list updates.
 */
package com.vk.im.ui.components.msg_send.picker.loadmore

import com.vk.im.ui.views.adapter_delegate.ListItem

/** The row that shows more results are loading. */
object LoadMoreItem : ListItem {
    override fun getItemId() = -1L
}
