/*
 * Keeps items in a public list and notifies precisely from each helper: single and ranged inserts
 * at the end, and a full redraw on clear. Changes made to items directly notify nothing.
 */
package com.vk.lists

import androidx.recyclerview.widget.RecyclerView

/** A list adapter over one list of items. */
abstract class SimpleAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val items = ArrayList<T>()

    override fun getItemCount() = items.size

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun appendItems(list: List<T>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }
}
