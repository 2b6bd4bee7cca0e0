/*
 * BaseItemAdapter inflates this view type as a layout resource id.
 */
package com.vk.common.list

/** An item of a list of mixed rows; its view type picks the row. */
abstract class RecyclerItem {
    abstract fun getViewType(): Int
}
