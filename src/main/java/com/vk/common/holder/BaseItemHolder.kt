/*
 * Keeps the last bound item for the row; reading boundItem before the first bind throws, and bind
 * stores the item before onBind runs.
 */
package com.vk.common.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that shows one item (boundItem, once bound). */
abstract class BaseItemHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    private var bound: T? = null

    val boundItem: T
        get() = bound!!

    val context: Context
        get() = itemView.context

    fun <V : View> findView(id: Int): V = itemView.findViewById(id)

    fun bind(item: T) {
        bound = item
        onBind(item)
    }

    abstract fun onBind(item: T)
}
