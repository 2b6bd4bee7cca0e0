/*
 * Binds a presenter's pages to a RecyclerPaginatedView through a community adapter: the
 * presenter's listener fills the adapter, and a PaginationHelper built from the given builder
 * drives loading. createView must run before reload, and any builder settings must come before the
 * first reload, since the builder is read only then.
 */
package com.vk.catalog2.core.holders.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.presenters.CatalogSectionPresenter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView

/** A paged list of the presenter's results in the given layout (a RecyclerPaginatedView); paging starts on the first reload. */
class VerticalListVh(
    private val configuration: CatalogConfiguration,
    private val paginationBuilder: PaginationHelper.Builder,
    private val presenter: CatalogSectionPresenter,
    private val entryParams: CatalogEntryPointParams,
    private val contentVhLayoutRes: Int
) : CatalogViewHolder {
    private var listView: RecyclerPaginatedView? = null
    private var helper: PaginationHelper? = null
    private val adapter = GroupsListAdapter(configuration.uiBlockViewFactory())

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must be a RecyclerPaginatedView; any other root fails this cast.
        val view = inflater.inflate(contentVhLayoutRes, parent, false) as RecyclerPaginatedView
        view.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        view.setAdapter(adapter)
        // A reload replaces the rows, and a later page is appended to them.
        presenter.listener = { groups, reload -> adapter.setItems(groups, !reload) }
        listView = view
        return view
    }

    fun setEmptyStateShown(shown: Boolean) {
        if (shown) paginationBuilder.setDataInfoProvider(adapter)
    }

    fun reload() {
        // The first call builds the helper from the builder, which starts paging; later calls
        // reload the existing helper.
        helper?.reload() ?: run { helper = paginationBuilder.build(listView!!) }
    }

    override fun destroy() {
        helper?.release()
    }
}
