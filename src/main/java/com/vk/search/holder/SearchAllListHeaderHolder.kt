/*
 * Recycler view header row that shows a title and, only when a clear callback is given, a visible
 * clear icon that runs that callback when tapped.
 */
package com.vk.search.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R

class SearchAllListHeaderHolder(group: ViewGroup, private val onClearAction: (() -> Unit)?) : RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(R.layout.search_all_list_header_item, group, false)) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val clearView: ImageView = itemView.findViewById(R.id.clear)

    init {
        // The icon's visibility is set once, at construction, so a holder built without a callback
        // keeps its clear icon gone through every later setTitle.
        if (onClearAction != null) {
            clearView.setOnClickListener {
                onClearAction.invoke()
            }
            clearView.setVisibility(View.VISIBLE)
        } else {
            clearView.setVisibility(View.GONE)
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }
}
