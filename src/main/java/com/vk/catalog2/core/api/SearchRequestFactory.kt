/*
 * CatalogSectionPresenter calls create with the current query, its next offset and the helper's
 * page size.
 */
package com.vk.catalog2.core.api

import com.vk.dto.common.data.VKList
import com.vk.dto.group.Group
import io.reactivex.Observable

/** Builds the search request of one page of results for a query. */
interface SearchRequestFactory {
    fun create(query: String, offset: Int, count: Int): Observable<VKList<Group>>
}
