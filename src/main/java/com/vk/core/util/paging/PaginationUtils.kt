package com.vk.core.util.paging

import com.vk.dto.common.data.VKList
import com.vk.lists.PaginationHelper
import com.vk.lists.PreloadCallback
import io.reactivex.Observable

object PaginationUtils {
    /** Requests one page of a server list: count items from offset. */
    interface RequestProvider<T> {
        fun request(offset: Int, count: Int): Observable<VKList<T>>
    }

    /**
     * Pages by offset from the given one: each page goes to the observer (cleared first on a
     * reload), and loading goes on while the page is full and the observer has more data.
     */
    @JvmStatic
    fun <T> createWithOffset(
        offset: Int,
        provider: RequestProvider<T>,
        observer: PaginatedListDataObserver<T>,
        preloadCallback: PreloadCallback?
    ): PaginationHelper.Builder = PaginationHelper.Builder(object : PaginationHelper.PagedDataProvider<VKList<T>> {
        override fun loadPage(offset: Int, helper: PaginationHelper?) = provider.request(offset, helper!!.getPageSize())

        override fun reloadPage(helper: PaginationHelper?, isRefresh: Boolean) = loadPage(offset, helper)

        override fun subscribeData(observable: Observable<VKList<T>>?, isReload: Boolean, helper: PaginationHelper?) {
            observable!!.subscribe({ page ->
                if (isReload) observer.clear()
                helper!!.nextOffset += page.size
                helper.setCanLoadMore(page.size == helper.getPageSize() && observer.hasMoreData())
                observer.addGroups(page)
            }, { })
        }
    }).setStartOffset(offset).setPreloadCallback(preloadCallback)
}
