package com.vk.lists

/** Layout kinds of a paginated list. */
object AbstractPaginatedView {
    enum class LayoutType { LINEAR, GRID }

    interface ColumnCountProvider {
        fun getColumnCount(width: Int): Int
    }
}
