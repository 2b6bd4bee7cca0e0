/*
 * Shares spacing among the columns so that every cell loses the same width. Only cells spanning
 * one column get offsets, so full-row headers get none.
 */
package com.vk.stories.archive.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Even gaps between the grid's cells; rows spanning the grid get none. */
class StoryArchiveGridSpacingItemDecoration(private val span: Int, private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        if (params.spanSize != 1) return
        val column = params.spanIndex
        if (includeEdge) {
            // With span 3 and spacing 12, columns get left/right 12/4, 8/8 and 4/12: gaps of 12
            // between cells and at both edges.
            outRect.left = spacing - column * spacing / span
            outRect.right = (column + 1) * spacing / span
        } else {
            outRect.left = column * spacing / span
            // With span 3 and spacing 12, columns get 0/8, 4/4 and 8/0: gaps of 12 between cells
            // and none at the edges.
            outRect.right = spacing - (column + 1) * spacing / span
        }
        outRect.bottom = spacing
    }
}
