/*
 * Wraps a NotificationView in a ButtonsSwipeView so a notification row can be swiped to reveal
 * action buttons on either side. bind hands the item to the view, returns the old button views to
 * the shared pool and builds new TextView buttons from the item's left and right lists. Every
 * button click goes to NotificationClickHandler. A long press scrolls the row to the right-side
 * buttons, and settleSwipe returns it to rest.
 */
package com.vk.notifications

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.setClickListener
import com.vk.core.ui.swipes.ButtonsSwipeView
import com.vk.core.ui.swipes.SwipeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.notifications.NotificationButton
import com.vk.dto.notifications.NotificationItem
import com.vk.extensions.setLongClickListener
import com.vk.im.ui.utils.pool.SimpleObjectsPool
import com.dalsaza.lite.R

/**
 * ViewHolder for a NotificationView with swipeable action buttons.
 */
class NotificationItemHolder(
        context: Context,
        private val container: NotificationsContainer,
        private val viewPool: SimpleObjectsPool<View>,
        swipeListener: ButtonsSwipeView.SwipeListener?
) : RecyclerView.ViewHolder(ButtonsSwipeView(context)) {

    private val swipeView = itemView as ButtonsSwipeView
    private val notificationView = NotificationView(container, context)
    /**
     * Scratch list shared by both button setters and cleared at the start of each.
     */
    private val actionViews = ArrayList<View>(2)
    /**
     * Last item passed to bind; it is null until the first bind.
     */
    var item: NotificationItem? = null
        private set

    init {
        swipeView.setContentView(notificationView)
        SwipeHelper(context).attach(swipeView)
        if (swipeListener != null) {
            swipeView.addSwipeListener(swipeListener)
        }
        // Reveals the right-side buttons.
        swipeView.container.setLongClickListener { scrollRightIfNeeded() }
    }

    private fun bindButton(view: TextView, button: NotificationButton) {
        // Pooled views may keep layout params from an earlier use, so new params, filling the
        // row's height, are only created when none exist.
        if (view.layoutParams == null) {
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        view.text = button.title
        view.setBackgroundColor(colorForStyle(button.style))
        view.setClickListener {
            // The item is read from notificationView when the button is clicked, not captured at
            // bind time.
            NotificationClickHandler.handleAction(view.context, notificationView.getItem(), button.action, container, swipeView)
        }
    }

    /**
     * Detaches every left and right button view from the swipe container, returns each to
     * viewPool, then empties both lists.
     */
    private fun recycleViews(v: ButtonsSwipeView) {
        val container = v.container
        val leftViews = v.leftViews
        val rightViews = v.rightViews
        for (view in leftViews) {
            container.removeView(view)
            viewPool.release(view)
        }
        for (view in rightViews) {
            container.removeView(view)
            viewPool.release(view)
        }
        leftViews.clear()
        rightViews.clear()
    }

    private fun setLeftButtons(v: ButtonsSwipeView, buttons: List<NotificationButton>?) {
        actionViews.clear()
        if (buttons != null) {
            for (button in buttons) {
                // The pool must hand out TextViews, or this cast throws.
                val view = viewPool.acquire() as TextView
                bindButton(view, button)
                actionViews.add(view)
            }
        }
        v.setLeftViews(actionViews)
    }

    private fun setRightButtons(v: ButtonsSwipeView, buttons: List<NotificationButton>?) {
        actionViews.clear()
        if (buttons != null && !buttons.isEmpty()) {
            // Right buttons are added in reverse, so for buttons [A, B] the list passed on is [B,
            // A].
            for (i in buttons.size - 1 downTo 0) {
                val view = viewPool.acquire() as TextView
                val button = buttons[i]
                bindButton(view, button)
                actionViews.add(view)
            }
        }
        v.setRightViews(actionViews)
    }

    /**
     * A null or unknown style falls back to black.
     */
    private fun colorForStyle(style: String?): Int {
        return if (style == null) {
            Color.BLACK
        } else {
            when (style) {
                "destructive" -> VKThemeHelper.resolveColor(R.attr.button_negative_tint)
                "affirmative" -> VKThemeHelper.resolveColor(R.attr.button_positive_tint)
                "secondary" -> VKThemeHelper.resolveColor(R.attr.button_secondary_tint)
                "primary" -> VKThemeHelper.resolveColor(R.attr.button_primary_tint)
                "warning" -> VKThemeHelper.resolveColor(R.attr.button_warning_tint)
                else -> Color.BLACK
            }
        }
    }

    fun bind(item: NotificationItem) {
        this.item = item
        notificationView.setItem(item)

        swipeView.apply {
            // Old buttons go back to the pool first, so the new buttons can reuse those same
            // views.
            recycleViews(this)

            setLeftButtons(this, item.actionButtons?.leftButtons)
            setRightButtons(this, item.actionButtons?.rightButtons)
        }

    }

    /**
     * Resets the item swipe state.
     */
    fun settleSwipe() {
        // Acts only when the row is off its initial offset. For example, an initial offset of 0
        // with scrollX 120 gives 120, so the row is reset.
        if (swipeView.initialScrollOffset - swipeView.scrollX != 0) {
            if (itemView.isAttachedToWindow) {
                swipeView.smoothReset()
            } else {
                swipeView.reset()
            }
        }
    }

    /**
     * Scrolls the item to its right offset if it is not there yet.
     */
    private fun scrollRightIfNeeded(): Boolean {
        val offset = swipeView.maxRightScrollOffset
        // Returns true only when a scroll is started, which marks the long click as handled.
        if (swipeView.scrollX < offset) {
            ViewCompat.postOnAnimation(swipeView, Runnable { swipeView.smoothScrollTo(offset, 0) })
            return true
        }
        return false
    }
}
