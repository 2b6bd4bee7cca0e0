/*
 * Acts as the data provider of a PaginationHelper: the helper asks for pages by offset, and this
 * forwards them, with the current query, to the request factory and then to the listener.
 */
package com.vk.catalog2.core.presenters

import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import com.vk.lists.PaginationHelper
import io.reactivex.Observable

/** Pages one catalog section: here the results of the search factory for the current query. */
class CatalogSectionPresenter(
    private val requestFactory: SearchRequestFactory,
    private val viewFactory: CatalogConfiguration.UIBlockViewFactory,
    private val entryParams: CatalogEntryPointParams,
    private val reorderingPresenter: CatalogReorderingPresenter,
    private val cached: Boolean,
    private val sectionId: String?
) : PaginationHelper.PagedDataProvider<VKList<Group>> {
    var query = ""
    var listener: ((List<Group>, Boolean) -> Unit)? = null

    override fun loadPage(offset: Int, helper: PaginationHelper?) = requestFactory.create(query, offset, helper!!.getPageSize())

    /**
     * Every reload, whether a refresh or not, starts again at offset 0 with the current query.
     */
    override fun reloadPage(helper: PaginationHelper?, isRefresh: Boolean) = loadPage(0, helper)

    override fun subscribeData(observable: Observable<VKList<Group>>?, isReload: Boolean, helper: PaginationHelper?) {
        observable?.subscribe({ page ->
            helper!!.nextOffset += page.size
            // With 45 results and pages of 20, the offsets go 0, 20, 40; the third page of 5 makes
            // nextOffset 45, which is not below 45, so loading stops.
            helper.setCanLoadMore(page.isNotEmpty() && helper.nextOffset < page.total)
            listener?.invoke(page, isReload)
        }, { })
    }
}
