/*
 * Keeps the rows as a plain list of Any that subclasses turn into view types and holders;
 * getItemCount is always the list's size.
 */
package com.vk.search.adapter

import androidx.recyclerview.widget.RecyclerView

/** Rows of a search screen, each an item the adapter turns into a holder. */
abstract class BaseSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<Any>()

    override fun getItemCount() = items.size

    /** Replaces the rows the predicate picks with what the transform makes of them, and rebinds them. */
    fun updateItems(predicate: (Any) -> Boolean, transform: (Any) -> Any) {
        // Every row is checked, so each match is transformed and gets its own change notification;
        // if nothing matches, nothing is rebound.
        for (i in items.indices) {
            if (predicate(items[i])) {
                items[i] = transform(items[i])
                notifyItemChanged(i)
            }
        }
    }
}
