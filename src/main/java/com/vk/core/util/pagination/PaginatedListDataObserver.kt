package com.vk.core.util.pagination

/** Takes the pages that PaginationUtils loads and says whether a next page exists. */
interface PaginatedListDataObserver<T> {
    fun addItems(addedItems: List<T>)

    fun hasNextPage(): Boolean
}
