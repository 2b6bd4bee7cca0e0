/*
 * Adds visibility callbacks to RecyclerPaginatedView. Each state change first switches the view
 * through the base class, then reports the list as shown, or as hidden for loading, error and
 * empty. It also defines the layout kinds and the column-count interface that
 * RecyclerPaginatedView.LayoutBuilder uses.
 */
package com.vk.lists

import android.content.Context

/** A paginated list that tells a listener when its content is shown or hidden. */
abstract class AbstractPaginatedView(context: Context) : RecyclerPaginatedView(context) {
    /** Layout kinds of a paginated list. */
    enum class LayoutType { LINEAR, GRID }

    interface ColumnCountProvider {
        /**
         * Receives the list's width in pixels, which is 0 before the list is laid out.
         */
        fun getColumnCount(width: Int): Int
    }

    interface UiStateCallbacks {
        fun onContentShown()
        fun onContentHidden()
    }

    private var uiStateCallbacks: UiStateCallbacks? = null

    fun setUiStateCallbacks(callbacks: UiStateCallbacks?) {
        uiStateCallbacks = callbacks
    }

    override fun showList() {
        super.showList()
        uiStateCallbacks?.onContentShown()
    }

    override fun showLoading() {
        super.showLoading()
        uiStateCallbacks?.onContentHidden()
    }

    override fun showError() {
        super.showError()
        uiStateCallbacks?.onContentHidden()
    }

    override fun showEmpty(configuration: EmptyViewConfiguration) {
        super.showEmpty(configuration)
        uiStateCallbacks?.onContentHidden()
    }
}
