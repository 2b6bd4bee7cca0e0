/*
 * Base for a profile list row. A row reports its view type and creates its own holder, and it can
 * record the section it belongs to and a padding kind.
 */
package com.vk.profile.adapter

import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.profile.adapter.factory.BaseItemsFactory

/** One row of an InfoItemsAdapter: its view type and the holder that shows it. */
abstract class BaseInfoItem {
    /**
     * Set when a factory Section is built with this row. It stays null for rows outside any
     * section.
     */
    var section: BaseItemsFactory.Section? = null

    /** How the row is padded within its section (0 = default). */
    var paddingType = 0
        private set

    /**
     * Public setter, since the property's own setter is private.
     */
    fun setPaddingType(type: Int) {
        paddingType = type
    }

    abstract fun getViewType(): Int

    abstract fun createViewHolder(parent: ViewGroup): RecyclerHolder<*>
}
