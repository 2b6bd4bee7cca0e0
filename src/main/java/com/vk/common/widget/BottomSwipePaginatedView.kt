/*
 * Extends the paginated recycler list with a reversed flag that callers set and read, and a small
 * builder that installs a LinearLayoutManager on the list.
 */
package com.vk.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView

/** A paginated list that tells whether it is read from its bottom end (reversed). */
class BottomSwipePaginatedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerPaginatedView(context, attrs) {
    private var reversed = false

    fun isReversed() = reversed

    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    fun buildLayout(type: AbstractPaginatedView.LayoutType) = LayoutBuilder()

    inner class LayoutBuilder {
        private var orientation = LinearLayoutManager.VERTICAL

        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }

        // Installs a manager with reverseLayout false; the orientation is vertical unless
        // setOrientation changed it.
        fun build() {
            recyclerView.layoutManager = LinearLayoutManager(context, orientation, false)
        }
    }
}
