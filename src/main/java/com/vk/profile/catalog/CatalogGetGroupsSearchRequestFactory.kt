/*
 * Makes the catalog's community search: each call turns a query and a page window (offset, count)
 * into a GroupsSearch request run as an Observable.
 */
package com.vk.profile.catalog

import android.os.Bundle
import com.vk.api.groups.GroupsSearch
import com.vk.catalog2.core.api.SearchRequestFactory

/** Searches communities by name for the catalog. */
class CatalogGetGroupsSearchRequestFactory(private val params: Bundle) : SearchRequestFactory {
    override fun create(query: String, offset: Int, count: Int) = GroupsSearch(query, offset, count).toObservable()
}
