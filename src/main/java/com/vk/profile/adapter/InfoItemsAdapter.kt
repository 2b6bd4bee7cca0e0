/*
 * A RecyclerView adapter over BaseInfoItem rows. Each row supplies its view type; a holder is
 * created by the first row of that type and is then bound to whichever row sits at the position.
 */
package com.vk.profile.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.ui.holder.RecyclerHolder

open class InfoItemsAdapter : RecyclerView.Adapter<RecyclerHolder<*>>() {
    val list = ArrayList<BaseInfoItem>()

    /**
     * Replaces every row and redraws the whole list, without item animations.
     */
    fun setItems(items: List<BaseInfoItem>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) = list[position].getViewType()

    /**
     * Holders come from the first row with the matching type, so all rows sharing a type must
     * build interchangeable holders. A type with no row makes first throw NoSuchElementException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        list.first { it.getViewType() == viewType }.createViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerHolder<*>, position: Int) {
        (holder as RecyclerHolder<BaseInfoItem>).bind(list[position])
    }
}
