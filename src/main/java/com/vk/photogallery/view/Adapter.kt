/*
 * Lists the loaded gallery items as grid cells, plus one loading cell at the end while loading is
 * shown. Each cell's check mark shows the item's order number from the shared SelectionState. A
 * tap on the image or the check is reported to the listener with its position. The adapter never
 * changes the selection itself: the listener does, and then has the cells rebound.
 */
package com.vk.photogallery.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.vk.photogallery.R
import com.vk.photogallery.dto.GalleryStateItem
import com.vk.photogallery.dto.SelectionState

/** Square thumbs of the gallery, each with a check mark in multi-select, and a loading cell at the end. */
class Adapter(private val context: Context, private val selection: SelectionState, private val columnWidth: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemCheckChanged(selected: Boolean, item: GalleryStateItem, position: Int)
    }

    /**
     * Replaced as a whole by setItems, never edited in place.
     */
    private var items: List<GalleryStateItem> = emptyList()
    private var selectionEnabled = false
    private var loadingVisible = false
    private var listener: ItemClickListener? = null

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
        notifyDataSetChanged()
    }

    fun setItems(items: List<GalleryStateItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setLoadingVisible(visible: Boolean) {
        // Notifies only on a real change, so repeated calls cause no extra full redraws.
        if (loadingVisible != visible) {
            loadingVisible = visible
            notifyDataSetChanged()
        }
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun getImageView(holder: RecyclerView.ViewHolder?): SimpleDraweeView? = (holder as? ItemHolder)?.image

    /**
     * With 30 items and loading shown there are 31 cells; the last has type 1.
     */
    override fun getItemCount() = items.size + if (loadingVisible) 1 else 0

    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) ItemHolder(LayoutInflater.from(context).inflate(R.layout.lg_item, parent, false))
        else object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.lg_loading, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemHolder)?.bind(items[position])
    }

    private inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: SimpleDraweeView = view.findViewById(R.id.lg_item_image)
        private val check: TextView = view.findViewById(R.id.lg_item_check)

        init {
            // The cell's height is fixed at the column width.
            view.layoutParams.height = columnWidth
            image.setOnClickListener { listener?.onItemClick(it, bindingAdapterPosition) }
            check.setOnClickListener {
                val item = items[bindingAdapterPosition]
                // Reports the opposite of the item's current state, so a tap on a checked item
                // asks to uncheck it.
                listener?.onItemCheckChanged(!selection.isSelected(item), item, bindingAdapterPosition)
            }
        }

        fun bind(item: GalleryStateItem) {
            image.setImageURI(item.uri)
            image.contentDescription = item.path
            check.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
            // The order number doubles as the checked flag: above 0 the mark is selected and shows
            // that number, otherwise it is empty.
            val index = selection.indexOf(item)
            check.isSelected = index > 0
            check.text = if (index > 0) index.toString() else ""
        }
    }
}
