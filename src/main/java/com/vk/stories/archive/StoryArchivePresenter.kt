/*
 * The PaginationHelper that the view builds in onViewCreated drives paging, asking loadPage for
 * pages and handing them to subscribeData. Each page sets the helper's next offset and whether
 * more remains. The page then becomes archive items with month headers, appended to dataSet, which
 * getStories reads back without the headers. onDestroyView releases the helper and drops pending
 * subscriptions.
 */
package com.vk.stories.archive

import com.vk.api.stories.StoriesGetArchive
import com.vk.common.list.RecyclerItem
import com.vk.dto.stories.model.StoryEntry
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.stories.archive.items.StoryArchiveDateItem
import com.vk.stories.archive.items.StoryArchiveItem
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Pages the user's story archive from the server into the grid, a date header before the first
 * story of each month.
 */
class StoryArchivePresenter(private val view: StoryArchiveContractView) : StoryArchiveContract,
    PaginationHelper.PagedDataProvider<List<StoryEntry>> {

    private val dataSet = ListDataSet<RecyclerItem>()
    private val disposables = CompositeDisposable()
    private var helper: PaginationHelper? = null

    override fun getStories(): List<StoryEntry> = dataSet.getList().mapNotNull { (it as? StoryArchiveItem)?.story }

    override fun onViewCreated() {
        val builder = PaginationHelper.PaginationBuilder(this)
        builder.setPageSize(PAGE_SIZE)
        builder.setDataInfoProvider(object : PaginationHelper.DataInfoProvider {
            override fun isEmpty() = dataSet.size() == 0
        })
        helper = view.bindPagination(dataSet, builder)
    }

    override fun onDestroyView() {
        helper?.release()
        helper = null
        disposables.clear()
    }

    override fun loadPage(offset: Int, helper: PaginationHelper?): Observable<List<StoryEntry>> =
        StoriesGetArchive(offset, helper?.getPageSize() ?: PAGE_SIZE).toObservable().map { page ->
            helper?.let {
                it.nextOffset = offset + page.size
                // With offset 30, a page of 30 and a total of 75, the next offset is 60 and more
                // remains; at offset 60, 15 stories reach 75 and paging stops.
                it.setCanLoadMore(offset + page.size < page.total)
            }
            page
        }

    /**
     * A refresh and a reload both start again from offset 0.
     */
    override fun reloadPage(helper: PaginationHelper?, isRefresh: Boolean) = loadPage(0, helper)

    override fun subscribeData(observable: Observable<List<StoryEntry>>?, isReload: Boolean, helper: PaginationHelper?) {
        observable ?: return
        disposables.add(observable.subscribe({ stories ->
            if (isReload) dataSet.clear()
            // Starting from the month of the last story already shown keeps a page that continues
            // that month from repeating its header. If the list ends in March and the page holds
            // March and April, only an April header is added.
            var lastTitle = (dataSet.getList().lastOrNull { it is StoryArchiveItem } as? StoryArchiveItem)?.getHeaderTitle()
            val items = ArrayList<RecyclerItem>()
            stories.forEach {
                val item = StoryArchiveItem(it)
                if (item.getHeaderTitle() != lastTitle) {
                    lastTitle = item.getHeaderTitle()
                    items.add(StoryArchiveDateItem(lastTitle!!))
                }
                items.add(item)
            }
            dataSet.appendAll(items)
            // The fast scroller is shown only while there are items.
            view.showFastScroller(dataSet.size() > 0)
        }, { }))
    }

    companion object {
        private const val PAGE_SIZE = 30
    }
}
