/*
 * Delegates its view and teardown to the list holder, and turns each search into a query change on
 * the presenter followed by a reload of the list.
 */
package com.vk.catalog2.core.search.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.presenters.CatalogSectionPresenter

/** The list of search results; each search reloads it for the new query. */
class SearchResultsVh(
    private val searchRequestFactory: SearchRequestFactory,
    private val searchResultsPresenter: CatalogSectionPresenter,
    private val searchResultsListVh: VerticalListVh,
    focusOnEmptyResults: Boolean
) : CatalogViewHolder {
    init {
        // Runs at construction, before any reload, since the list's builder is read only when the
        // first reload builds the helper.
        searchResultsListVh.setEmptyStateShown(focusOnEmptyResults)
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?) =
        searchResultsListVh.createView(inflater, parent, savedInstanceState)

    fun search(query: String) {
        // The query must be set first because the reload's page request reads it.
        searchResultsPresenter.query = query
        searchResultsListVh.reload()
    }

    override fun destroy() = searchResultsListVh.destroy()
}
