package com.vk.core.util.pagination

import com.vk.core.util.paging.PaginationUtils.RequestProvider
import com.vk.lists.Clearable
import com.vk.lists.PaginationHelper
import com.vk.lists.PreloadCallback
import com.vk.core.util.paging.PaginatedListDataObserver as PagingObserver
import com.vk.core.util.paging.PaginationUtils as PagingUtils

object PaginationUtils {
    /** As the paging PaginationUtils, for an observer that takes addItems and may be Clearable. */
    @JvmStatic
    fun <T> createWithOffset(
        offset: Int,
        provider: RequestProvider<T>,
        observer: PaginatedListDataObserver<T>,
        preloadCallback: PreloadCallback?
    ): PaginationHelper.Builder = PagingUtils.createWithOffset(offset, provider, object : PagingObserver<T> {
        override fun addGroups(groups: List<T>) = observer.addItems(groups)

        override fun hasMoreData() = observer.hasNextPage()

        override fun clear() {
            (observer as? Clearable)?.clear()
        }
    }, preloadCallback)
}
