/*
 * Pairs the entry's parameter bundle with the factory that builds and handles catalog item rows;
 * loadCatalog turns the bundle's user_id into a groups request.
 */
package com.vk.catalog2.core

import android.os.Bundle
import com.vk.api.catalog.CatalogGetGroups
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.dto.group.Group
import io.reactivex.Observable

/** What a catalog shows: its request (with the entry's parameters) and how a block's items look. */
class CatalogConfiguration(private val params: Bundle, private val viewFactory: UIBlockViewFactory) {
    /** Makes the row of one catalog item and tells what a tap on it does. */
    interface UIBlockViewFactory {
        /**
         * Called with the group whose row was tapped.
         */
        fun onItemClick(group: Group)
    }

    /**
     * Returns the same bundle it was given, not a copy.
     */
    fun requestParams(): Bundle = params

    fun uiBlockViewFactory() = viewFactory

    /** The catalog's root block: one child block (a tab) per section. */
    fun loadCatalog(): Observable<UIBlock> = CatalogGetGroups(params.getInt("user_id")).toObservable()
}
