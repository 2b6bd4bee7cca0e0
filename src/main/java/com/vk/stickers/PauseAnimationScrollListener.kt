/*
 * Keeps the registered sticker animations running only while the list is idle and the screen is
 * not paused. The two flags are combined in apply. Any change to either flag, or a layout change,
 * reapplies the state to every registered view. A view added with register takes the current state
 * at once.
 */
package com.vk.stickers

import android.widget.AbsListView
import com.vk.stickers.views.animation.VKAnimationView

/** Pauses the registered sticker animations while the list scrolls or the screen is paused. */
class PauseAnimationScrollListener : AbsListView.OnScrollListener {
    private val views = LinkedHashMap<String, VKAnimationView>()
    private var paused = false
    private var scrolling = false

    fun register(id: String, view: VKAnimationView) {
        views[id] = view
        apply(view)
    }

    fun unregister(id: String) {
        // The removed view is left paused rather than running, while release cancels every
        // animation.
        views.remove(id)?.pauseAnimation()
    }

    fun release() {
        views.values.forEach { it.cancelAnimation() }
        views.clear()
    }

    fun pause() {
        paused = true
        views.values.forEach(::apply)
    }

    fun resume() {
        paused = false
        views.values.forEach(::apply)
    }

    fun onLayoutChanged() = views.values.forEach(::apply)

    private fun apply(view: VKAnimationView) {
        if (paused || scrolling) view.pauseAnimation() else view.resumeAnimation()
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
        views.values.forEach(::apply)
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
}
