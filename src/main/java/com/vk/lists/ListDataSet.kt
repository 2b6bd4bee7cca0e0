package com.vk.lists

/** The items of a list, telling its observer when they change. */
class ListDataSet<T> {
    private val items = ArrayList<T>()
    var onChanged: (() -> Unit)? = null

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        onChanged?.invoke()
    }

    fun append(item: T) {
        items.add(item)
        onChanged?.invoke()
    }

    fun getList(): List<T> = items
}
