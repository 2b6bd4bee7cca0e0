/*
 * Holds one horizontal LinearLayout, ordered as left buttons, content, then right buttons, inside
 * a horizontal scroll view. onMeasure widens the content to the row's width. Scrolling by the left
 * buttons' total width therefore shows exactly the content, and scrolling to the end reveals the
 * right buttons. reset returns to that offset after layout and smoothReset animates there. Every
 * scroll change is reported to the listeners with the new x offset.
 */
package com.vk.core.ui.swipes

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * A row that scrolls sideways to reveal buttons: left buttons, the content (as wide as the row),
 * right buttons. At rest it shows the content (initialScrollOffset).
 */
class ButtonsSwipeView(context: Context) : HorizontalScrollView(context) {
    interface SwipeListener {
        fun onSwipe(view: ButtonsSwipeView, offset: Int)
    }

    val container: ViewGroup = LinearLayout(context)
    val leftViews: MutableList<View> = ArrayList()
    val rightViews: MutableList<View> = ArrayList()
    private var contentView: View? = null
    private val listeners = ArrayList<SwipeListener>()

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        addView(container, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Sum of the left views' laid-out widths, so it is 0 until they have been laid out; for
     * example, two 80 px buttons give 160.
     */
    val initialScrollOffset: Int
        get() = leftViews.sumOf { it.width }

    val maxRightScrollOffset: Int
        get() = initialScrollOffset + rightViews.sumOf { it.width }

    fun setContentView(view: View) {
        contentView?.let { container.removeView(it) }
        contentView = view
        // Inserted at index leftViews.size, so it sits right after the left buttons.
        container.addView(view, leftViews.size, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    fun addSwipeListener(listener: SwipeListener) {
        listeners.add(listener)
    }

    fun setLeftViews(views: List<View>) {
        leftViews.forEach { container.removeView(it) }
        leftViews.clear()
        leftViews.addAll(views)
        views.forEachIndexed { i, view -> container.addView(view, i) }
        reset()
    }

    fun setRightViews(views: List<View>) {
        rightViews.forEach { container.removeView(it) }
        rightViews.clear()
        rightViews.addAll(views)
        views.forEach { container.addView(it) }
    }

    fun reset() {
        // Posted, so it scrolls after the new views have been laid out and their widths count.
        post { scrollTo(initialScrollOffset, 0) }
    }

    fun smoothReset() {
        smoothScrollTo(initialScrollOffset, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Copies only a positive width, and only when it differs, so repeated measures don't keep
        // rewriting the params.
        contentView?.let { if (width > 0 && it.layoutParams.width != width) it.layoutParams.width = width }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listeners.forEach { it.onSwipe(this, l) }
    }
}
