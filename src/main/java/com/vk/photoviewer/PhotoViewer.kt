/*
 * Builds its own window content in code: a black root holding a ViewPager of PhotoAdapter pages, a
 * title header at the top and a footer for the delegate's overlay. Nothing shows until show, which
 * attaches the adapter, opens a full-screen Dialog and wires up paging and the drag-to-close touch
 * listener. The adapter calls back through Host to close the viewer, check zoom and show the
 * current page once its image arrives. However dismissal starts, it ends in onDismissed, which
 * pauses media and tells the delegate once.
 */
package com.vk.photoviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.vk.photoviewer.s.PhotoAdapter

/**
 * Full-screen viewer over a list of photos, GIFs and videos, starting at the given position: swipe
 * sideways between them, drag one up or down to close.
 */
class PhotoViewer(
    private val startPosition: Int,
    items: List<MediaItem>,
    private val context: Context,
    private val delegate: ViewerDelegate
) : DismissingTouchListener.Host, PhotoViewer.DisplayRectProvider {

    interface MediaItem {
        fun getSource(): String
    }

    /**
     * Marker types that tell a page what kind of media an item is.
     */
    interface ImageMediaItem : MediaItem

    interface GifMediaItem : MediaItem

    interface VideoMediaItem : MediaItem

    /**
     * Gives where the current content is drawn on screen, or null.
     */
    interface DisplayRectProvider {
        fun getDisplayRect(): RectF?
    }

    /**
     * Every hook has a default, so a delegate overrides only what it needs.
     */
    interface ViewerDelegate {
        fun createOverlay(container: ViewGroup): View? = null
        fun createOverlayView(container: ViewGroup, onVerticalDrag: () -> Unit): View? = null
        fun getPreviewView(position: Int): SimpleDraweeView? = null
        fun getPreviewUrl(item: MediaItem): String = item.getSource()
        /**
         * Only the image request is built from the URL; the item is passed along so an override
         * can choose per item.
         */
        fun createImageRequest(context: Context, url: String, item: MediaItem): ImageRequest = ImageRequest.fromUri(url)!!
        /**
         * Position is 0-based, so the third of ten reads "3 / 10".
         */
        fun getTitle(position: Int, count: Int): String = "${position + 1} / $count"
        fun getThumbRect(): Rect? = null
        fun getContentRect(): Rect? = null
        fun getWindowLayoutParams(): WindowManager.LayoutParams? = null
        fun onShow(viewer: PhotoViewer) {}
        fun onDismiss() {}
        fun onPageChanged(position: Int, provider: DisplayRectProvider) {}
        fun onPageDestroyed(container: ViewGroup, position: Int) {}
    }

    private val contextMenu = ContextMenuDelegate(context)

    /** The viewer's window shows its own text menu for a long-pressed field of an overlay. */
    private val root = object : FrameLayout(context) {
        override fun showContextMenuForChild(originalView: View, x: Float, y: Float) =
            contextMenu.showContextMenuForChild(originalView, x, y) || super.showContextMenuForChild(originalView, x, y)
    }.apply { setBackgroundColor(Color.BLACK) }
    /**
     * Gives the pager a fixed view id.
     */
    private val pager = ViewPager(context).apply { id = R.id.pv_pager }
    private val header = TextView(context).apply {
        setTextColor(Color.WHITE)
        // The padding is in pixels, not dp.
        setPadding(24, 24, 24, 24)
    }
    private val footer = FrameLayout(context)
    private val adapter: PhotoAdapter
    private var dialog: Dialog? = null
    /**
     * Guards onDismissed so it runs only once.
     */
    private var dismissed = false
    val currentPosition get() = pager.currentItem

    init {
        adapter = PhotoAdapter(items, header, footer, LayoutInflater.from(context), delegate, Host())
        root.addView(pager, FrameLayout.LayoutParams(-1, -1))
        root.addView(header, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
        root.addView(footer, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        // An overlay the delegate has already attached elsewhere is not added again.
        delegate.createOverlay(footer)?.let { if (it.parent == null) footer.addView(it) }
    }

    fun show() {
        // The adapter is set before the position, so that startPosition can be selected.
        pager.adapter = adapter
        pager.currentItem = startPosition
        header.text = delegate.getTitle(startPosition, adapter.count)
        // The listener is added after the start position is set, so it does not fire for the first
        // page; the two delegate calls at the end cover that page.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            private var last = startPosition

            override fun onPageSelected(position: Int) {
                // The page being left has its media paused and its zoom reset before the new page
                // is shown and played.
                adapter.pauseMedia(last)
                adapter.resetZoom(last)
                last = position
                adapter.showPage(position)
                adapter.playMedia(position)
                header.text = delegate.getTitle(position, adapter.count)
                delegate.onPageChanged(position, this@PhotoViewer)
            }
        })
        pager.setOnTouchListener(DismissingTouchListener(this))
        dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(root)
            // The delegate's window attributes, if any, replace the dialog's defaults.
            delegate.getWindowLayoutParams()?.let { window?.attributes = it }
            setOnDismissListener { onDismissed() }
            show()
        }
        // Posted so that the first page is shown after the dialog's layout pass.
        root.post { adapter.showPage(startPosition) }
        delegate.onShow(this)
        delegate.onPageChanged(startPosition, this)
    }

    fun addItems(items: List<MediaItem>) = adapter.addItems(items)

    override fun getDisplayRect(): RectF? = adapter.getDisplayRect(pager.currentItem)

    /**
     * The drag-to-close gesture is allowed only while the current page is at its default zoom.
     */
    override fun canDismiss() = adapter.isAtDefaultZoom(pager.currentItem)

    /**
     * Pages may give null entries, which are skipped.
     */
    override fun getTranslatableViews(): List<View> = adapter.getTranslateViews(pager.currentItem).filterNotNull()

    /**
     * The header and footer fade along with the current page's own views.
     */
    override fun getFadingViews(): List<View> = listOf(header, footer) + adapter.getFadeViews(pager.currentItem)

    override fun getContentView(): View = root

    override fun dismiss() {
        // Only dismisses the dialog; the cleanup happens in its dismiss listener.
        dialog?.dismiss()
    }

    private fun onDismissed() {
        if (dismissed) return
        dismissed = true
        adapter.pauseMedia(pager.currentItem)
        delegate.onDismiss()
    }

    /**
     * Lets the adapter reach the viewer without holding it directly.
     */
    private inner class Host : PhotoAdapter.ViewerHost {
        override fun onClose() = dismiss()

        override fun isDismissable() = canDismiss()

        override fun isPageDismissable(position: Int) = adapter.isAtDefaultZoom(position)

        override fun getClipRect(): Rect? = delegate.getContentRect()

        override fun onImageLoaded(position: Int) {
            // Images that load for pages other than the current one are not shown here.
            if (position == pager.currentItem) adapter.showPage(position)
        }
    }

    companion object {
        /** The view's bounds on the screen. */
        @JvmStatic
        fun getViewRect(view: View): Rect {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // A 300×400 view whose top left is at (100, 200) on screen gives Rect(100, 200, 400,
            // 600).
            return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
