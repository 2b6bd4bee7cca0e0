/*
 * Owns a list and, after every change, calls the onChanged hook first and then notifies each
 * registered adapter. setItems and clear redraw everything, while appends report only the range
 * inserted.
 */
package com.vk.lists

import androidx.recyclerview.widget.RecyclerView

/** The items of a list, telling its observer and the adapters that show it when they change. */
class ListDataSet<T> {
    private val items = ArrayList<T>()
    private val adapters = ArrayList<RecyclerView.Adapter<*>>()
    var onChanged: (() -> Unit)? = null

    fun observe(adapter: RecyclerView.Adapter<*>) {
        adapters.add(adapter)
    }

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        onChanged?.invoke()
        adapters.forEach { it.notifyDataSetChanged() }
    }

    fun append(item: T) = appendAll(listOf(item))

    fun appendAll(list: List<T>) {
        // The inserted range starts at the old size: 3 items plus 2 appended notifies positions 3
        // and 4.
        val start = items.size
        items.addAll(list)
        onChanged?.invoke()
        adapters.forEach { it.notifyItemRangeInserted(start, list.size) }
    }

    fun clear() = setItems(emptyList())

    fun size() = items.size

    fun getItemAt(position: Int): T? = items.getOrNull(position)

    fun getList(): List<T> = items
}
