package com.vk.core.util.paging

import com.vk.lists.Clearable

/** Takes the pages that PaginationUtils loads and says whether more can come. */
interface PaginatedListDataObserver<T> : Clearable {
    fun addGroups(groups: List<T>)

    fun hasMoreData(): Boolean
}
