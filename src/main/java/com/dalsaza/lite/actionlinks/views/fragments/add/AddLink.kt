/*
 * Declares the add-link presenter: the screen view it drives, the link validity flag, the search
 * listener, the list adapter and pagination helper it shares with the screen, and its current
 * search subscription; the screen calls start before attachView.
 */
package com.dalsaza.lite.actionlinks.views.fragments.add

import com.dalsaza.lite.actionlinks.base.adapter.ItemsAdapter
import com.dalsaza.lite.actionlinks.views.holders.search.ItemSearch
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import io.reactivex.disposables.Disposable

/** The presenter of the add-link screen. */
interface AddLink {
    var view: AddLinkView
    var isLinkValid: Boolean
    val searchListener: ItemSearch.ItemSearchListener
    val adapter: ItemsAdapter
    var helper: PaginationHelper
    var searchDisposable: Disposable?

    /** Whether a link is being attached elsewhere, which keeps a picked link from being handed on. */
    val isLoading: Boolean
        get() = false

    fun attachView(paginatedView: RecyclerPaginatedView)
    fun start()
    fun onPositionChanged(position: Int)
}
