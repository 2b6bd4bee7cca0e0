/*
 * Carries a string resource id that RecyclerPaginatedView.showEmpty shows as the empty-state text;
 * PaginationHelper uses DEFAULT.
 */
package com.vk.lists

import com.dalsaza.lite.R

/** What the empty state of a paginated list says. */
class EmptyViewConfiguration(val textRes: Int) {
    companion object {
        @JvmField
        val DEFAULT = EmptyViewConfiguration(R.string.list_empty)
    }
}
