/*
 * Small RecyclerView helpers for the gallery grid: equal spacing around cells, and a scroll
 * listener that reports which positions are on screen.
 */
package com.vk.photogallery.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The same padding on every side of each item. */
class PaddingItemDecoration(private val px: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Neighbouring cells each add px, so the gap between them is twice px.
        outRect.set(px, px, px, px)
    }
}

/** Reports the visible range of a linear (or grid) list after each scroll. */
abstract class OnVisibleRangeChangedScrollListener : RecyclerView.OnScrollListener() {
    abstract fun onVisibleRangeChanged(firstVisibleItem: Int, lastVisibleItem: Int, itemCount: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // GridLayoutManager extends LinearLayoutManager, so grids are covered; any other layout
        // manager is ignored.
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        onVisibleRangeChanged(lm.findFirstVisibleItemPosition(), lm.findLastVisibleItemPosition(), lm.itemCount)
    }
}
