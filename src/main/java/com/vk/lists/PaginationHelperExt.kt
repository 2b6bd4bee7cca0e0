package com.vk.lists

object PaginationHelperExt {
    @JvmStatic
    fun buildAndAttach(builder: PaginationHelper.Builder, view: RecyclerPaginatedView): PaginationHelper = builder.build(view)
}
