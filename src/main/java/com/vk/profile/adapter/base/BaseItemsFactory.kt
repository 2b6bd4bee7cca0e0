/*
 * Subclasses return sections for a data value, and build concatenates each section's rows in that
 * order. A section asks its factories in turn: a single-row factory drops null, and a list factory
 * passes its list through. The section then wraps a non-empty result in SpaceItem margins. The
 * companion prepares the RecyclerView that shows these rows.
 */
package com.vk.profile.adapter.base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.factory.BaseItemsFactory.SpaceItem

/**
 * Builds a profile's rows: each section lists factories, a factory gives a row, some rows or
 * none, and the section puts its margins around what they give.
 */
abstract class BaseItemsFactory<T> {
    abstract inner class Factory {
        /**
         * Null means "nothing to add"; Section.build treats it as an empty list.
         */
        abstract fun create(data: T): List<BaseInfoItem>?
    }

    inner class ItemFactory(private val item: (T) -> BaseInfoItem?) : Factory() {
        /**
         * A null row becomes a null list, which the section drops.
         */
        override fun create(data: T): List<BaseInfoItem>? = item(data)?.let { listOf(it) }
    }

    inner class ItemListFactory(private val items: (T) -> List<BaseInfoItem>) : Factory() {
        override fun create(data: T): List<BaseInfoItem>? = items(data)
    }

    /**
     * Declared inner so its factories share the enclosing T. Each setter returns the section, so
     * calls can be chained.
     */
    inner class Section(private vararg val factories: Factory) {
        var topMargin = 0
            private set
        var bottomMargin = 0
            private set
        var withBackground = false
            private set
        var withDivider = true
            private set
        var centered = false
            private set

        fun setTopMargin(margin: Int) = apply { topMargin = margin }
        fun setBottomMargin(margin: Int) = apply { bottomMargin = margin }
        fun setWithBackground(with: Boolean) = apply { withBackground = with }
        fun setWithDivider(with: Boolean) = apply { withDivider = with }
        fun setCentered(centered: Boolean) = apply { this.centered = centered }

        /** The section's rows; a section whose factories give nothing takes no room. */
        fun build(data: T): List<BaseInfoItem> {
            val items = factories.flatMap { it.create(data) ?: emptyList() }
            // The early return keeps margins off empty sections: top 8 and bottom 8 with no rows
            // give an empty list, not two spacers.
            if (items.isEmpty()) return items
            val result = ArrayList<BaseInfoItem>()
            // A margin of zero or less adds no spacer. Top 8, two rows and bottom 0 give
            // [Space(8), row, row].
            if (topMargin > 0) result.add(SpaceItem(topMargin))
            result.addAll(items)
            if (bottomMargin > 0) result.add(SpaceItem(bottomMargin))
            return result
        }
    }

    abstract fun getSections(data: T): Array<Section>

    /**
     * Sections appear in the order getSections returns them.
     */
    fun build(data: T): List<BaseInfoItem> = getSections(data).flatMap { it.build(data) }

    companion object {
        /** A vertical list; in milkshake mode a tap on the list's empty top area scrolls to the header. */
        fun setupRecycler(recyclerView: RecyclerView, milkshake: Boolean, scrollToTop: () -> Unit) {
            // A layout manager that is already set is kept.
            if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            // Without milkshake no listener is set, and any listener set earlier is left in place.
            if (milkshake) recyclerView.setOnClickListener { scrollToTop() }
        }
    }
}
