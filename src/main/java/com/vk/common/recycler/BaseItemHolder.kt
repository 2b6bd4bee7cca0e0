/*
 * bindItem stores the item before calling bind; getItem throws a NullPointerException if called
 * before the first bindItem.
 */
package com.vk.common.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder that keeps the item it shows. */
abstract class BaseItemHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    private var item: T? = null

    fun getItem(): T = item!!

    fun bindItem(item: T) {
        this.item = item
        bind(item)
    }

    protected abstract fun bind(item: T)

    fun <V : View> findView(id: Int): V = itemView.findViewById(id)
}
