/*
 * Gives the list card-style spacing only when spaced is true: the first row gets the offset above
 * it and the last row gets it below. The offset starts at 0, so setOffset must be called before
 * layout for any gap to show.
 */
package com.dalsaza.lite.ui.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the list's rows as cards: the offset above the first row and below the last. */
class CardItemDecoration(private val adapter: RecyclerView.Adapter<*>, private val spaced: Boolean) : RecyclerView.ItemDecoration() {
    private var offset = 0

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!spaced) return
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) outRect.top = offset
        // A list with one row matches both checks, so that row gets both the top and the bottom
        // offset.
        if (position == adapter.itemCount - 1) outRect.bottom = offset
    }
}
