/*
 * Implemented by SearchQueryVh and, by delegation, MilkshakeSearchQueryVh; there searchView()
 * stays null until createView has run.
 */
package com.vk.catalog2.core.holders.headers

import com.vk.catalog2.core.holders.common.CatalogViewHolder

/** A catalog's search bar. */
interface CatalogSearchQueryViewHolder : CatalogViewHolder {
    fun setActionButton(iconRes: Int, descriptionRes: Int)
    fun setActionButtonListener(listener: () -> Unit)
    fun searchView(): SearchQueryVh.SearchView?
    fun show()
    fun hide()
}
