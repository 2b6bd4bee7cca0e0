/*
 * Wraps a single gallery page as a view. The callback's selection mode decides, when the view is
 * built, whether the page shows check marks. The page shares this view's SelectionState and
 * reports its state, viewer events and picks back through the callback. The page's views are
 * created only after the first non-zero width, and only once.
 */
package com.vk.photogallery

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vk.photogallery.dto.GalleryStateHolder
import com.vk.photogallery.dto.GalleryStateItem
import com.vk.photogallery.dto.SelectionState
import com.vk.photogallery.view.PhotoGalleryPageVH
import com.vk.photoviewer.PhotoViewer

/** The device gallery as a grid page; what a tap does is decided by the callback's selection mode. */
class PhotoGalleryView(context: Context, provider: GalleryProvider, callback: Callback, columnWidth: Int = Screen.dp(120)) : FrameLayout(context) {

    /**
     * Single reports a tapped item; Multiple reports the whole checked list whenever it changes.
     */
    sealed class SelectionMode {
        abstract fun isSelectionEnabled(): Boolean

        class Single(private val picked: (GalleryStateItem) -> Unit) : SelectionMode() {
            /**
             * No check marks in single mode: a pick is one tap.
             */
            override fun isSelectionEnabled() = false
            fun onItemPicked() = picked
        }

        class Multiple(private val changed: (List<GalleryStateItem>) -> Unit) : SelectionMode() {
            override fun isSelectionEnabled() = true
            fun onSelectionChanged() = changed
        }
    }

    /**
     * Every member has a default, so callers override only what they need.
     */
    interface Callback {
        fun getSelectionMode(): SelectionMode = SelectionMode.Single {}
        fun onPageStateChanged(pageIndex: Int, snapshot: GalleryStateHolder.Snapshot) {}
        fun createViewerOverlay(container: ViewGroup): View? = null
        fun getViewerTitle(position: Int, count: Int): String? = null
        fun getViewerContentRect(): Rect? = null
        fun getViewerLayoutParams(): WindowManager.LayoutParams? = null
        fun onViewerShown(viewer: PhotoViewer) {}
        fun onViewerDismissed() {}
        fun onViewerPageChanged(position: Int) {}

        companion object {
            /**
             * One shared instance is enough because the default callback holds no state.
             */
            private val EMPTY = object : Callback {}

            @JvmStatic
            fun empty(): Callback = EMPTY
        }
    }

    /**
     * Kept on this view so callers can read the checked items directly.
     */
    val selection = SelectionState()
    /**
     * The selection mode is read once here; changing it on the callback later does not reach the
     * page.
     */
    val page = PhotoGalleryPageVH(context, provider, Screen.dp(4), columnWidth, selection, 0, callback.getSelectionMode().isSelectionEnabled())

    init {
        page.setCallback(callback)
    }

    /** The page is made once this view has its width, which sets the grid's column count. */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The second check inside post stops a second creation when several size changes queue
        // posts before the first one runs.
        if (childCount == 0 && w > 0) post { if (childCount == 0) page.createView(this) }
    }
}
