/*
 * Turns a list of media items into pager pages: each page is a container layout that holds a
 * preview image loaded through Fresco, with a video, gif or image page view added on top of it.
 * Several sparse arrays keyed by pager position track the state of each page: the page view, the
 * preview (clipping) view, a pre-draw listener, and whether the page is zoomable and whether its
 * preview has loaded. instantiateItem fills these arrays and destroyItem clears them, except for
 * the zoomable and loaded flags. When a page view reports that it has loaded, its preview fades
 * out, but only after showPage has run once.
 */
package com.vk.photoviewer.s

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.imagepipeline.image.ImageInfo
import com.vk.imageloader.ControllerListenerAdapter
import com.vk.imageloader.FrescoWrapper
import com.vk.photoviewer.ClippingImageView
import com.vk.photoviewer.PhotoViewer
import com.vk.photoviewer.R
import com.vk.photoviewer.adapter.pages.GifViewerPage
import com.vk.photoviewer.adapter.pages.ImageViewerPage
import com.vk.photoviewer.adapter.pages.VideoViewerPage
import com.vk.photoviewer.adapter.pages.ViewerPage

internal class PhotoAdapter(
    items: List<PhotoViewer.MediaItem>,
    private val headerView: View,
    private val footerView: View,
    private val inflater: LayoutInflater,
    private val delegate: PhotoViewer.ViewerDelegate,
    private val host: ViewerHost
) : PagerAdapter() {

  companion object

  /**
   * The page callbacks pass close and dismiss questions through this host rather than handling
   * them here.
   */
  internal interface ViewerHost {
    fun onClose()
    fun isDismissable(): Boolean
    fun isPageDismissable(position: Int): Boolean
    fun getClipRect(): Rect?
    fun onImageLoaded(position: Int)
  }

  /**
   * This is a mutable copy, so addItems can append to it without changing the list the caller
   * passed in.
   */
  private val items = items.toMutableList()

  private val pageViews = SparseArray<View>()
  private val clippingViews = SparseArray<ClippingImageView>()
  /**
   * Page callbacks set this in onLoaded, and showPage and fadeOutPage read it.
   * SparseBooleanArray.get returns false for a position that was never set.
   */
  private val zoomablePages = SparseBooleanArray()
  /**
   * PageImageLoadListener sets this once the preview's final image is in place, and isLoaded reads
   * it.
   */
  private val loadedPages = SparseBooleanArray()

  /**
   * The listeners are kept by position so destroyItem can unregister the same instance it added.
   */
  private val preDrawListeners = SparseArray<ViewTreeObserver.OnPreDrawListener>()
  /**
   * This stays null until the first setPrimaryItem call, so the first selected page always gets
   * onSelected.
   */
  private var currentPosition: Int? = null
  /**
   * While this is false, fadeOutPage does nothing, so each preview stays visible over its page
   * until showPage is called.
   */
  private var pageShown = false

  var displayRectProvider: PhotoViewer.DisplayRectProvider? = null

  private inner class GifPageCallback : GifViewerPage.Callback {
    override fun onLoaded(position: Int) {
      zoomablePages.put(position, true)
      fadeOutPage(position)
    }

    override fun onClose() {
      host.onClose()
    }
  }

  private inner class ImagePageCallback : ImageViewerPage.Callback {
    override fun onLoaded(position: Int) {
      zoomablePages.put(position, true)
      fadeOutPage(position)
    }

    override fun isDismissable(position: Int) = host.isPageDismissable(position)

    override fun onClose() {
      host.onClose()
    }

    override fun onDismiss() {
      host.onClose()
    }

    override fun createOverlayView(
        container: ViewGroup,
        onVerticalDrag: () -> Unit
    ) = delegate.createOverlayView(container, onVerticalDrag)
  }

  private inner class VideoPageCallback : VideoViewerPage.Callback {
    override fun isDismissable() = host.isDismissable()

    override fun onClose() {
      host.onClose()
    }

    override fun onLoaded(position: Int) {
      zoomablePages.put(position, true)
      fadeOutPage(position)
    }

    override fun getClipRect(): Rect? {
      return host.getClipRect()
    }
  }

  private class PageImageLoadListener(
      private val owner: PhotoAdapter,
      private val pageIndex: Int,
      private val view: ClippingImageView
  ) : ControllerListenerAdapter() {
    override fun onFinalImageSet(
        id: String?,
        imageInfo: ImageInfo?,
        animatable: Animatable?
    ) {
      owner.loadedPages.put(pageIndex, true)
      // Posting runs the host callback later on the view's UI thread instead of inside Fresco's
      // listener call.
      view.post {
        owner.host.onImageLoaded(pageIndex)
      }
    }
  }

  // Redraws the header and footer whenever the displayed image bounds change.
  private inner class BoundsPreDrawListener : ViewTreeObserver.OnPreDrawListener {
    /**
     * This starts as an all-zero rect, so the first non-zero display rect counts as a change.
     */
    private val lastRect = RectF()

    override fun onPreDraw(): Boolean {
      val currentDisplayRect = displayRectProvider?.getDisplayRect()

      // rectsMatch returns false for a null rect. So when no provider is set, or it returns null,
      // the header and footer are invalidated on every pre-draw and lastRect is left as it was.
      if (!rectsMatch(currentDisplayRect)) {
        headerView.invalidate()
        footerView.invalidate()
        currentDisplayRect?.let { lastRect.set(it) }
      }

      // Returning true lets the current frame draw.
      return true
    }

    private fun isNearlyEqual(a: Float, b: Float): Boolean {
      // The tolerance is 0.001. For example, 10.0004 against 10.0 counts as equal, so tiny float
      // drift does not trigger a redraw.
      return Math.abs(a - b) < 0.001
    }

    private fun rectsMatch(rect: RectF?): Boolean {
      return rect?.let {
        isNearlyEqual(it.left, lastRect.left) &&
            isNearlyEqual(it.right, lastRect.right) &&
            isNearlyEqual(it.top, lastRect.top) &&
            isNearlyEqual(it.bottom, lastRect.bottom)
      } ?: false
    }
  }

  override fun isViewFromObject(
      view: View,
      obj: Any
  ): Boolean = view === obj

  override fun instantiateItem(
      container: ViewGroup,
      position: Int
  ): Any {
    val item = items[position]
    // The layout is inflated without attaching it, so it can be set up fully before
    // container.addView adds it below.
    val rootView = inflater.inflate(R.layout.viewer_container, container, false) as ViewGroup
    val previewImage = rootView.findViewById<ClippingImageView>(R.id.pv_preview_image)

    val pageView = when (item) {
      is PhotoViewer.VideoMediaItem -> VideoViewerPage(
          rootView.context,
          item,
          position,
          VideoPageCallback()
      )
      is PhotoViewer.GifMediaItem -> GifViewerPage(
          rootView.context,
          item,
          position,
          GifPageCallback()
      )
      is PhotoViewer.ImageMediaItem -> ImageViewerPage(
          rootView.context,
          item.getSource(),
          ImagePageCallback(),
          position
      )
      else -> throw IllegalArgumentException()
    }

    rootView.addView(
        pageView,
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    )

    // loadPage also registers previewImage in clippingViews under this position.
    loadPage(item, previewImage, container, position)

    val boundsPreDrawListener = BoundsPreDrawListener()
    preDrawListeners.put(position, boundsPreDrawListener)
    rootView.viewTreeObserver.addOnPreDrawListener(boundsPreDrawListener)

    container.addView(rootView)
    pageViews.put(position, pageView)

    return rootView
  }

  override fun destroyItem(
      container: ViewGroup,
      position: Int,
      obj: Any
  ) {
    container.removeView(obj as View)
    preDrawListeners.get(position)?.let {
      container.viewTreeObserver.removeOnPreDrawListener(it)
    }
    preDrawListeners.remove(position)
    // Only ViewerPage instances are released. The entry is then dropped from every per-page map,
    // and the delegate is told last.
    val pageView = pageViews.get(position) as? ViewerPage
    pageView?.release()
    pageViews.remove(position)
    clippingViews.remove(position)
    delegate.onPageDestroyed(container, position)
  }

  override fun getCount(): Int = items.size

  override fun setPrimaryItem(
      container: ViewGroup,
      position: Int,
      obj: Any
  ) {
    super.setPrimaryItem(container, position, obj)
    // ViewPager can call setPrimaryItem many times for the same page. onSelected fires only when
    // the position differs from the last one, for example on a move from 2 to 3 but not from 3 to
    // 3.
    if (currentPosition == null || currentPosition != position) {
      val newCurrentView = pageViews.get(position) as? ViewerPage
      newCurrentView?.onSelected()
    }
    currentPosition = position
  }

  fun showPage(position: Int) {
    pageShown = true
    pageViews.get(position)?.alpha = 1f
    (pageViews.get(position) as? ImageViewerPage)?.setZoomable(zoomablePages.get(position))

    // This covers pages that loaded before showPage: their onLoaded ran while pageShown was false,
    // so their preview was not faded then.
    fadeOutPage(position)
  }

  fun hidePage(position: Int) {
    pageViews.get(position)?.alpha = 0f
  }

  fun getDisplayRect(position: Int): RectF? {
    return (pageViews.get(position) as? ImageViewerPage)?.getDisplayRect()
  }

  fun resetZoom(position: Int) {
    (pageViews.get(position) as? ImageViewerPage)?.setScale(1f, false)
  }

  // False only for a scaled image page that also reports being zoomed.
  fun isAtDefaultZoom(position: Int): Boolean {
    val pageView = pageViews.get(position)
    val pageScale = (pageView as? ImageViewerPage)?.getScale() ?: 1f
    // Pages that are not image pages fall back to a scale of 1f, so they always count as being at
    // default zoom.
    return pageScale == 1f || !((pageView as? ImageViewerPage)?.isZoomed() ?: false)
  }

  fun pauseMedia(position: Int) {
    (pageViews.get(position) as? VideoViewerPage)?.pause()
    (pageViews.get(position) as? GifViewerPage)?.pause()
  }

  fun playMedia(position: Int) {
    (pageViews.get(position) as? VideoViewerPage)?.play()
    (pageViews.get(position) as? GifViewerPage)?.play()
  }

  fun isLoaded(position: Int): Boolean {
    return loadedPages.get(position, false)
  }

  private fun fadeOutPage(position: Int) {
    // Both conditions must hold: showPage has run and this page has loaded. The preview then fades
    // to alpha 0 over 50 ms.
    val shouldAnimate = pageShown && zoomablePages.get(position)

    if (shouldAnimate) {
      clippingViews.get(position)?.let { clippingView ->
        clippingView.animate()
            .setDuration(50L)
            .alpha(0f)
      }
    }
  }

  fun getClippingView(position: Int) = clippingViews.get(position)

  fun getTransformMatrix(position: Int): Matrix {
    // Uses the image page's transform, or an identity matrix for other pages. It then adds the
    // vertical translation of the first translate view.
    val matrix = (pageViews.get(position) as? ImageViewerPage)?.getTransformMatrix() ?: Matrix()
    val extraY = getTranslateViews(position).firstOrNull()?.translationY ?: 0f
    matrix.postTranslate(0f, extraY)
    return matrix
  }

  fun getFadeViews(position: Int): List<View> {
    return when (val pageView = pageViews.get(position)) {
      is ViewerPage -> pageView.getViewsForFade()
      else -> emptyList()
    }
  }

  fun getTranslateViews(position: Int): List<View> {
    val pageViews = when (val pageView = pageViews.get(position)) {
      is ViewerPage -> pageView.getViewsForTranslate()
      else -> emptyList()
    }

    // The first element is always the clipping view of the currently selected page, whatever
    // position is passed in. It uses position 0 when no page has been selected yet. That element
    // is followed by the page's own translate views.
    return listOf(clippingViews.get(currentPosition ?: 0)) + pageViews
  }

  fun addItems(newItems: List<PhotoViewer.MediaItem>) {
    items.addAll(newItems)
    // notifyDataSetChanged makes the pager read the larger getCount.
    notifyDataSetChanged()
  }

  private fun loadPage(
      item: PhotoViewer.MediaItem,
      previewImage: ClippingImageView,
      container: ViewGroup,
      position: Int
  ) {
    val model = delegate.getPreviewUrl(item)
    (previewImage.hierarchy as GenericDraweeHierarchy).setFadeDuration(0)

    // A fresh controller builder is taken from Fresco's supplier for each page.
    val draweeController = FrescoWrapper.instance.getControllerBuilderSupplier().get()
    draweeController.setImageRequest(
        delegate.createImageRequest(
            container.context,
            model,
            item
        )
    )
    // The listener is bound to this page's position and preview view, so the load result is
    // recorded for the right page.
    draweeController.setControllerListener(PageImageLoadListener(this, position, previewImage))
    previewImage.controller = draweeController.build()

    // Registering the view here lets fadeOutPage, getClippingView and getTranslateViews find this
    // preview later.
    clippingViews.put(position, previewImage)
  }
}
