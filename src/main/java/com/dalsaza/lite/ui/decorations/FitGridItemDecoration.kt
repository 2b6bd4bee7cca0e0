/*
 * Shares one spacing value among the cells of each grid row so every column gives up the same
 * width and the outer edges get no gap, with spacing also added under every cell. Until
 * setColumnsAndSpacing runs, the defaults of one column and zero spacing produce no offsets.
 */
package com.dalsaza.lite.ui.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spreads the spacing between the columns of a grid, none at its edges. */
class FitGridItemDecoration : RecyclerView.ItemDecoration() {
    private var columns = 1
    private var spacing = 0

    fun setColumnsAndSpacing(columns: Int, spacing: Int) {
        // Clamped so the modulo and division below never see zero columns and the offsets never go
        // negative.
        this.columns = maxOf(columns, 1)
        this.spacing = maxOf(spacing, 0)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val column = parent.getChildAdapterPosition(view) % columns
        outRect.left = spacing * column / columns
        // With 3 columns and spacing 30, column 0 gets left 0 and right 20, column 1 gets 10 and
        // 10, and column 2 gets 20 and 0. Each cell gives up 20, and each inner gap adds up to 30.
        outRect.right = spacing - spacing * (column + 1) / columns
        outRect.bottom = spacing
    }
}
