// Stands in for the appkit UI library's RecyclerToListViewScrollListener (appkit is not served on Maven Central):
// hands a RecyclerView's scrolls to AbsListView scroll listeners as (first visible, visible count, total).
package me.grishka.appkit.preloading

import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerToListViewScrollListener(listener: AbsListView.OnScrollListener) : RecyclerView.OnScrollListener() {
    private val listeners = arrayListOf(listener)

    /** Adds another listener. */
    fun addListener(listener: AbsListView.OnScrollListener) {
        listeners.add(listener)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val state = when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
            RecyclerView.SCROLL_STATE_SETTLING -> AbsListView.OnScrollListener.SCROLL_STATE_FLING
            else -> AbsListView.OnScrollListener.SCROLL_STATE_IDLE
        }
        for (l in listeners) l.onScrollStateChanged(null, state)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val count = if (first < 0) 0 else lm.findLastVisibleItemPosition() - first + 1
        for (l in listeners) l.onScroll(null, first, count, lm.itemCount)
    }
}
