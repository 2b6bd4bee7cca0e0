/*
 * Joins child adapters into one RecyclerView list. Positions are mapped by walking the sections in
 * order and subtracting their item counts. Each child's view types are renumbered into one shared
 * table, so types from different sections never collide.
 */
package com.dalsaza.lite.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows several adapters one after another as one list. addAdapter adds a section, getSectionAdapter
 * gives the section at a list position and getPositionInSection the position inside that section.
 * A change in any section redraws the list.
 */
class CardMergeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = ArrayList<RecyclerView.Adapter<RecyclerView.ViewHolder>>()
    /**
     * A merged view type is the index in this list of its (section index, child view type) pair;
     * entries are only ever added, so a number keeps its meaning.
     */
    private val viewTypes = ArrayList<Pair<Int, Int>>()

    @Suppress("UNCHECKED_CAST")
    fun addAdapter(adapter: RecyclerView.Adapter<*>) {
        sections.add(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        // Every kind of child change becomes a full refresh instead of shifting the child's range
        // into merged positions.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        })
        notifyDataSetChanged()
    }

    fun getSectionAdapter(position: Int): RecyclerView.Adapter<*>? = locate(position)?.first

    /**
     * Returns -1 for a position outside every section.
     */
    fun getPositionInSection(position: Int): Int = locate(position)?.second ?: -1

    private fun locate(position: Int): Pair<RecyclerView.Adapter<RecyclerView.ViewHolder>, Int>? {
        if (position < 0) return null
        var start = 0
        for (section in sections) {
            // With sections of 3 and 5 rows, position 4 fails the first test (4 < 3), start
            // becomes 3, and 4 < 8 then gives the second section at local position 1.
            if (position < start + section.itemCount) return section to position - start
            start += section.itemCount
        }
        return null
    }

    override fun getItemCount() = sections.sumOf { it.itemCount }

    override fun getItemViewType(position: Int): Int {
        // The position must lie inside the list; otherwise locate returns null and the !! throws.
        val (section, local) = locate(position)!!
        val key = sections.indexOf(section) to section.getItemViewType(local)
        // The first use of a pair appends it: section 1's type 0, seen after two other pairs,
        // becomes merged type 2.
        val type = viewTypes.indexOf(key)
        if (type >= 0) return type
        viewTypes.add(key)
        return viewTypes.size - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Turns the merged type back into its section and the child's own type, so the owning
        // child creates the holder.
        val (section, type) = viewTypes[viewType]
        return sections[section].onCreateViewHolder(parent, type)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder is bound by the section that owns the position, using the local position.
        val (section, local) = locate(position)!!
        section.onBindViewHolder(holder, local)
    }
}
