/*
 * Holds its items in a DataSet whose changes send the matching notify calls, and builds each row
 * by inflating the item's view type as a layout resource, so getViewType must return a layout id.
 * Subclasses only map an inflated view and that view type to a holder.
 */
package com.vk.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.list.RecyclerItem

/** Rows of items, each made from the layout its view type names. */
abstract class BaseItemAdapter<T : RecyclerItem>(private val stableIds: Boolean) : RecyclerView.Adapter<BaseItemHolder<*>>() {
    /** The items, telling the adapter of each change. */
    inner class DataSet {
        internal val items = ArrayList<T>()

        fun size() = items.size

        fun getItemAt(i: Int) = items[i]

        fun removeAt(i: Int) {
            // The removal notification uses the same index, so the later rows shift up instead of
            // the whole list refreshing.
            items.removeAt(i)
            notifyItemRemoved(i)
        }

        fun notifyItemChanged(i: Int) = this@BaseItemAdapter.notifyItemChanged(i)

        fun setItems(list: List<T>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    val dataSet = DataSet()
    var recyclerView: RecyclerView? = null
        private set

    abstract fun createHolder(view: View, viewType: Int): BaseItemHolder<*>

    fun getItemAt(i: Int): T = dataSet.getItemAt(i)

    override fun getItemCount() = dataSet.size()

    override fun getItemViewType(position: Int) = dataSet.getItemAt(position).getViewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        createHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseItemHolder<*>, position: Int) = (holder as BaseItemHolder<T>).bind(dataSet.getItemAt(position))

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // recyclerView is set only while the adapter is attached and is null otherwise.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }
}
