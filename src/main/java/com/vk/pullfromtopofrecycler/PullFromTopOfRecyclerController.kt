/*
 * Lets the user reveal a hidden entry item at adapter position 0 of a RecyclerView by dragging
 * down while the list is at its top. The entry is hidden by setting its children to GONE. The
 * touch listener feeds vertical drag deltas into accumulatePull. Crossing the threshold shows the
 * entry, vibrates and scrolls to position 1. On release, settle snaps to the entry or past it. The
 * attach and scroll listeners re-apply the entry's visibility and report whether it is on screen.
 * attachToRecyclerView must be called before anything else has an effect, and all scrolling is
 * posted to a Handler.
 */
package com.vk.pullfromtopofrecycler

import android.content.res.Resources
import android.os.Handler
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

@Suppress("MemberVisibilityCanBePrivate")
class PullFromTopOfRecyclerController(private val thresholdPx: Int = getDefaultThresholdPx()) {

    private var mode = PullFromTopMode.DEFAULT

    private var entryVisibilityListener: OnPullEntryVisibilityChangedListener? = null

    private val touchListener by lazy { RecyclerTouchListenerImpl() }
    private val childAttachListener by lazy { ChildAttachStateChangeListenerImpl() }
    private val scrollListener by lazy { ScrollListenerImpl() }

    /**
     * The Handler is created lazily, so it is bound to the looper of the thread that first posts
     * through it.
     */
    private val handler: Handler by lazy { Handler() }

    private var recyclerView: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    private var thresholdReached = false
    private var pullDistance = 0
    /**
     * pulled stays true from showEntry until settle, so an entry view that is re-attached during
     * the pull keeps its children visible.
     */
    private var pulled = false
    /**
     * entryVisible caches the last reported state, so the listener fires only on a change.
     */
    private var entryVisible = false

    init {
        if (thresholdPx < 0)
            throw IllegalArgumentException("Illegal pullActivateThresholdPx value: $thresholdPx")
    }

    /**
     * This is null when position 0 is not laid out, or when its holder is not a
     * PullFromTopViewHolder.
     */
    private val topView: View?
        get() = linearLayoutManager?.findViewByPosition(0)?.takeIf {
            recyclerView?.findContainingViewHolder(it) is PullFromTopViewHolder
        }

    /**
     * A list whose first child is the entry with every child hidden still counts as at the top,
     * because the collapsed entry shows nothing above the content. The value is false with no
     * RecyclerView attached, and true when there are no children.
     */
    private val isAtTop: Boolean
        get() = recyclerView?.run {
            if (!canScrollVertically(-1)) true
            else getChildAt(0)?.let {
                if (isTopView(it)) !hasVisibleChild(it)
                else false
            } ?: true
        } ?: false

    private fun isTopView(view: View): Boolean = topView == view

    private val isFirstPage: Boolean
        get() = (linearLayoutManager?.findFirstVisibleItemPosition() ?: -1) in 0..1

    /**
     * Fraction of the entry that lies below the parent's top padding. Example: measuredHeight 200,
     * paddingTop 0 and bottom 30 give 0.15, so settle snaps to position 0.
     */
    private val pullProgress: Float
        get() = topView?.run {
            val viewParent = parent as? ViewGroup
            when {
                viewParent == null -> 0f
                bottom <= viewParent.paddingTop -> 0f
                top >= viewParent.paddingTop -> 1f
                else -> (bottom - viewParent.paddingTop).toFloat() / measuredHeight
            }
        } ?: 0f

    private fun hasVisibleChild(view: View): Boolean =
        (view as? ViewGroup)?.run {
            (0 until childCount).any { getChildAt(it).visibility == View.VISIBLE }
        } ?: false

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // Fails if the layout manager is not a LinearLayoutManager.
        linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener)
        recyclerView.addOnItemTouchListener(touchListener)
        recyclerView.addOnScrollListener(scrollListener)
        setTopViewVisible(mode == PullFromTopMode.ALWAYS_VISIBLE)
    }

    fun setEntryVisibilityListener(listener: OnPullEntryVisibilityChangedListener?) {
        entryVisibilityListener = listener
    }

    fun setMode(mode: PullFromTopMode) {
        if (this.mode == mode) return

        this.mode = mode
        if (mode == PullFromTopMode.ALWAYS_VISIBLE) {
            setTopViewVisible(true)
            // Jumps to the entry only when the first visible position is 0 or 1, so a list
            // scrolled further down stays where it is.
            if (isFirstPage) scrollToPosition(0, false)
        }
        else if (mode == PullFromTopMode.ALWAYS_HIDDEN) {
            setTopViewVisible(false)
        }
    }

    private fun applyVisibilityState() {
        setTopViewVisible(pulled || mode == PullFromTopMode.ALWAYS_VISIBLE)
    }

    private fun onChildDetachedUpdate() {
        updateEntryVisibility()
    }

    private fun onScrolledUpdate() {
        updateEntryVisibility()
    }

    private fun resetPull() {
        thresholdReached = false
        pullDistance = 0
    }

    private fun accumulatePull(diff: Int) {
        if (!thresholdReached) {
            // diff is lastY minus the current y, so dragging down gives negative values. Example:
            // threshold 189 with moves of -100 and -100 gives 200, which reveals the entry. Any
            // upward move, any mode other than DEFAULT, or leaving the top resets the sum to 0.
            pullDistance = if (mode == PullFromTopMode.DEFAULT && isAtTop && diff <= 0) pullDistance + abs(diff) else 0
            if (pullDistance >= thresholdPx) {
                thresholdReached = true
                showEntry()
            }
        }
    }

    private fun onTouchRelease() {
        pullDistance = 0
        if (thresholdReached) {
            thresholdReached = false
            settle()
        }
    }

    private fun showEntry() {
        hapticFeedback()
        setTopViewVisible(true)
        pulled = true
        // Keeps the first regular item at the top instead of letting the newly expanded entry push
        // it down.
        linearLayoutManager?.scrollToPosition(1)
    }

    // Snaps to the entry if at least a tenth of it is shown, otherwise scrolls it away
    private fun settle() {
        topView?.let {
            if (pullProgress >= 0.1f) scrollToPosition(0, true)
            else scrollToPosition(1, true)
        }
        // Cleared even when the entry is gone, so a later re-attach falls back to the mode alone.
        pulled = false
    }

    private fun setChildrenVisible(view: View, visibility: Boolean) {
        if (view is ViewGroup) {
            // GONE rather than INVISIBLE, so hidden children take no layout space.
            val visibleState = if (visibility) View.VISIBLE else View.GONE
            (0 until view.childCount).forEach { view.getChildAt(it).visibility = visibleState }
        }
    }

    private fun setTopViewVisible(visible: Boolean) {
        topView?.let { setChildrenVisible(it, visible) }
        updateEntryVisibility()
    }

    private fun hapticFeedback() {
        recyclerView?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    }

    /**
     * A target outside the visible range is scrolled to by position. A visible target is scrolled
     * by its decorated top: an item at top 120 gives scrollBy(0, 120). Nothing happens when no
     * item is visible.
     */
    private fun scrollToPosition(position: Int, animate: Boolean) {
        val firstVisible = linearLayoutManager?.findFirstVisibleItemPosition() ?: -1
        val lastVisible = linearLayoutManager?.findLastVisibleItemPosition() ?: -1
        if (firstVisible >= 0 && lastVisible >= 0) {
            if (firstVisible > position || lastVisible < position) {
                postAction {
                    recyclerView?.stopScroll()
                    if (animate) recyclerView?.smoothScrollToPosition(position)
                    else recyclerView?.scrollToPosition(position)
                }
            } else {
                val view = linearLayoutManager?.findViewByPosition(position)
                val top = if (view != null) linearLayoutManager?.getDecoratedTop(view) ?: 0 else 0
                postAction {
                    recyclerView?.stopScroll()
                    if (animate) recyclerView?.smoothScrollBy(0, top)
                    else recyclerView?.scrollBy(0, top)
                }
            }
        }
    }

    private fun updateEntryVisibility() {
        val topView = topView
        val parent = topView?.parent

        // The entry counts as visible only when its bottom is below the parent's top padding and
        // at least one of its children is VISIBLE.
        val visible = topView != null && parent is ViewGroup && topView.bottom > parent.paddingTop && hasVisibleChild(topView)
        if (entryVisible != visible) {
            entryVisible = visible
            entryVisibilityListener?.onEntryVisibilityChanged(visible)
        }
    }

    private fun postAction(action: (() -> Unit)?) {
        action?.let { handler.post(it) }
    }

    companion object {
        private fun getDefaultThresholdPx(): Int {
            return (72 * Resources.getSystem().displayMetrics.density).roundToInt()
        }
    }

    private inner class ChildAttachStateChangeListenerImpl : RecyclerView.OnChildAttachStateChangeListener {

        override fun onChildViewAttachedToWindow(view: View) {
            // A re-attached entry view may carry stale child visibility, so the current state is
            // applied again.
            if (isTopView(view)) {
                applyVisibilityState()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            if (isTopView(view)) {
                onChildDetachedUpdate()
            }
        }
    }

    private inner class RecyclerTouchListenerImpl : RecyclerView.SimpleOnItemTouchListener() {

        private var lastY = 0

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val action = e.actionMasked
            // rawY is in screen coordinates, so the deltas are not skewed by the list moving under
            // the finger.
            val y = e.rawY.toInt()

            if (action == MotionEvent.ACTION_DOWN) {
                lastY = y
                resetPull()
            }
            if (action == MotionEvent.ACTION_MOVE) {
                accumulatePull(lastY - y)
                lastY = y
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                lastY = 0
                onTouchRelease()
            }

            // The listener never intercepts, so the RecyclerView still performs its own drag
            // scrolling.
            return false
        }
    }

    private inner class ScrollListenerImpl : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Any scroll can move the entry across the top edge, so its reported visibility is
            // rechecked each time.
            onScrolledUpdate()
        }
    }
}
