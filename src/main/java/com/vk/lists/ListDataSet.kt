package com.vk.lists

import androidx.recyclerview.widget.RecyclerView

/** The items of a list; the adapters that show it hear of each change. */
open class ListDataSet<T> {
    val list: MutableList<T> = ArrayList()
    private val adapters = ArrayList<RecyclerView.Adapter<*>>()

    fun observe(adapter: RecyclerView.Adapter<*>) {
        adapters.add(adapter)
    }

    fun size() = list.size

    fun getItemAt(position: Int): T? = list.getOrNull(position)

    fun append(item: T) = appendAll(listOf(item))

    fun appendAll(items: List<T>) {
        val start = list.size
        list.addAll(items)
        adapters.forEach { it.notifyItemRangeInserted(start, items.size) }
    }

    fun clear() {
        list.clear()
        adapters.forEach { it.notifyDataSetChanged() }
    }
}
