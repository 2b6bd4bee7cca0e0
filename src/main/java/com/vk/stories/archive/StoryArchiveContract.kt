/*
 * The archive presenter exposes the loaded stories, and its view binds pagination over the
 * presenter's data set and returns the helper that drives paging.
 */
package com.vk.stories.archive

import com.vk.common.list.RecyclerItem
import com.vk.core.fragments.MvpPresenter
import com.vk.dto.stories.model.StoryEntry
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper

interface StoryArchiveContract : MvpPresenter {
    /** The archived stories loaded so far, in list order. */
    fun getStories(): List<StoryEntry>
}

interface StoryArchiveContractView {
    fun bindPagination(dataSet: ListDataSet<RecyclerItem>, paginationBuilder: PaginationHelper.PaginationBuilder): PaginationHelper

    fun showFastScroller(show: Boolean)
}
