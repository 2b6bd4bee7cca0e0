/*
 * Keeps its own list of communities and binds each one into a row holder built from the group cell
 * layout; the pagination helper asks it whether the list is empty.
 */
package com.vk.catalog2.core.holders.containers

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.GroupHolder
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.dto.group.Group
import com.vk.lists.PaginationHelper

/** Community rows of a catalog list; a tap goes to the configuration's view factory. */
class GroupsListAdapter(private val factory: CatalogConfiguration.UIBlockViewFactory) :
    RecyclerView.Adapter<GroupHolder>(), PaginationHelper.DataInfoProvider {
    val items = ArrayList<Group>()

    fun setItems(groups: List<Group>, append: Boolean) {
        // Append keeps what is shown: with 20 rows and 20 new groups, append gives 40 rows and a
        // replace gives 20.
        if (!append) items.clear()
        items.addAll(groups)
        notifyDataSetChanged()
    }

    override fun isEmpty() = items.isEmpty()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GroupHolder(parent, R.layout.cell_group).apply {
        setOnGroupClickListener { factory.onItemClick(it) }
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) = holder.bind(items[position])
}
