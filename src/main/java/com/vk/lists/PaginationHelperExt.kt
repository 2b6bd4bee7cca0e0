/*
 * Gives Java callers named entry points to build; both build the helper, bind it to the view and
 * possibly start the first load.
 */
package com.vk.lists

object PaginationHelperExt {
    @JvmStatic
    fun buildAndAttach(builder: PaginationHelper.Builder, view: RecyclerPaginatedView): PaginationHelper = builder.build(view)

    @JvmStatic
    fun createAndAttach(builder: PaginationHelper.Builder, view: RecyclerPaginatedView): PaginationHelper = builder.build(view)
}
