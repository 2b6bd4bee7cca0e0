/*
 * bindItem stores the item, then calls bind; reading item before the first bindItem throws,
 * because the property is lateinit.
 */
package com.vk.common.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that shows one item; the item last bound stays readable. */
abstract class BaseItemHolder<T : Any>(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var item: T
        private set

    fun <V : View> findView(id: Int): V = itemView.findViewById(id)

    fun bindItem(item: T) {
        this.item = item
        bind(item)
    }

    abstract fun bind(item: T)
}
