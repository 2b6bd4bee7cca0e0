package com.vk.common.list

/** An item of a list; its view type is the layout its row is made from. */
abstract class RecyclerItem {
    abstract val viewType: Int
}
