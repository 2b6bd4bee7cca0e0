/*
 * Loads album entries page by page for one gallery page and handles taps and check changes coming
 * from that page's adapter. Each load fetches the default album, then a chunk of up to 100 entries
 * at the given offset. It stores them in its own GalleryStateHolder, hands that same holder to the
 * page and sends a snapshot to the callback. In Multiple mode a tap opens a PhotoViewer over all
 * loaded items, and a ViewerDelegate routes the viewer's questions to the callback and the page.
 * Check changes update the shared SelectionState and redraw the affected cells.
 */
package com.vk.photogallery.view

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.photogallery.GalleryProvider
import com.vk.photogallery.PhotoGalleryView
import com.vk.photogallery.dto.GalleryState
import com.vk.photogallery.dto.GalleryStateGif
import com.vk.photogallery.dto.GalleryStateHolder
import com.vk.photogallery.dto.GalleryStateImage
import com.vk.photogallery.dto.GalleryStateItem
import com.vk.photogallery.dto.GalleryStateVideo
import com.vk.photogallery.dto.PhotoViewerModels
import com.vk.photogallery.dto.PhotoViewerModelsBase
import com.vk.photogallery.dto.PhotoViewerModelsDefault
import com.vk.photogallery.dto.PhotoViewerModelsGif
import com.vk.photogallery.dto.PhotoViewerModelsImage
import com.vk.photogallery.dto.SelectionState
import com.vk.photoviewer.PhotoViewer
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Registers itself as the page adapter's click listener during construction.
 */
class ViewController(
    private val pageVh: PhotoGalleryPageVH,
    private val selectionState: SelectionState,
    private val columnWidth: Int,
    private val pageIndex: Int,
    private val galleryProvider: GalleryProvider
) : Adapter.ItemClickListener {

    /**
     * Assigned by PhotoGalleryPageVH.setCallback; the selection mode is read from it on every
     * click.
     */
    var callback: PhotoGalleryView.Callback = PhotoGalleryView.Callback.empty()

    fun getProvider() = galleryProvider

    /**
     * Holds the open viewer and is cleared in onDismiss.
     */
    private var photoViewer: PhotoViewer? = null
    /**
     * Maximum number of entries asked for per request.
     */
    private val preloadCount = 100
    private var loading: Boolean = false
    private var disposable = Disposables.empty()
    /**
     * Main-looper handler used only for the delayed progress post;
     * removeCallbacksAndMessages(null) drops all of its pending posts.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * After the first result this same instance is also held by the page through setState, so both
     * see the same updates.
     */
    private val galleryState = GalleryStateHolder()

    init {
        pageVh.setItemClickListener(this)
    }

    private fun toViewerModel(item: GalleryStateItem): PhotoViewerModelsBase {
        return when (item) {
            is GalleryStateVideo -> PhotoViewerModels(item)
            is GalleryStateGif -> PhotoViewerModelsGif(item)
            is GalleryStateImage -> PhotoViewerModelsImage(item)
            else -> PhotoViewerModelsDefault(item)
        }
    }

    private fun loadImpl(state: GalleryState?, offset: Int) {
        // Only one request at a time. The flag is set on subscribe and cleared when results arrive
        // or the request ends, fails or is cancelled.
        if (loading) return
        // Any earlier subscription is disposed before the new one replaces it.
        disposable.dispose()
        // The default album is fetched on every load. When a state is passed in, that album wins
        // over the fetched one in doOnNext.
        disposable = galleryProvider.loadDefaultAlbum()
            .doOnSubscribe {
                loading = true
                // Only a first-page load can show the wheel, and only if no result arrives within
                // 500 ms, since the post is removed on result or finish.
                if (offset == 0) {
                    handler.postDelayed({ pageVh.showProgress() }, 500)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                galleryState.setAlbum(state ?: it)
            }
            .flatMap {
                // Without an album the inner stream is empty, so subscribe never receives a value
                // and only doFinally runs.
                val album = galleryState.album() ?: return@flatMap Observable.empty()
                galleryProvider.loadEntries(album, offset, preloadCount)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                loading = false
                handler.removeCallbacksAndMessages(null)
            }
            .subscribe({
                // Cleared as soon as a chunk arrives instead of waiting for the stream to end, so
                // a scroll can start the next load right away.
                loading = false
                handler.removeCallbacksAndMessages(null)
                val album = galleryState.album() ?: return@subscribe
                galleryState.update(album, it)
                pageVh.setState(galleryState)
                // The callback gets a snapshot, while the page keeps the live holder.
                callback.onPageStateChanged(pageIndex, galleryState.snapshot())
            }, {})
    }

    /**
     * Leaves an empty disposable, so a later dispose in loadImpl does nothing.
     */
    fun cancel() {
        disposable.dispose()
        disposable = Disposables.empty()
        handler.removeCallbacksAndMessages(null)
    }

    fun load(offset: Int = 0) {
        // Passes the current album, which is null before the first result, so later pages stay on
        // the same album.
        loadImpl(galleryState.album(), offset)
    }

    override fun onItemClick(view: View, position: Int) {
        when (val mode = callback.getSelectionMode()) {
            is PhotoGalleryView.SelectionMode.Single ->
                mode.onItemPicked().invoke(galleryState.itemAt(position)!!)
            is PhotoGalleryView.SelectionMode.Multiple -> {
                // The viewer receives every loaded item, not just the selected ones, and opens at
                // the tapped position.
                val photos = galleryState.entries()
                    .items()
                    .map(::toViewerModel)
                photoViewer = PhotoViewer(
                    position,
                    photos,
                    view.context,
                    ViewerDelegate()
                )
                photoViewer?.show()
            }
        }
    }

    override fun onItemCheckChanged(selected: Boolean, item: GalleryStateItem, position: Int) {
        when (val mode = callback.getSelectionMode()) {
            is PhotoGalleryView.SelectionMode.Single -> {}
            is PhotoGalleryView.SelectionMode.Multiple -> {
                // Selections are recorded against the album currently shown.
                val album = galleryState.currentAlbum()
                if (selected) {
                    selectionState.select(item, position, album)
                } else {
                    selectionState.deselect(item)
                    // On deselect, every position still selected in this album is redrawn, as well
                    // as the changed cell below.
                    for (selectedPosition in selectionState.getPositions(album)) {
                        pageVh.notifyItemChanged(selectedPosition)
                    }
                }
                pageVh.notifyItemChanged(position)
                // The listener always receives the whole current selection, not just the change.
                mode.onSelectionChanged().invoke(selectionState.selectedItems())
            }
        }
    }

    /**
     * Inner class, so it reads the controller's current callback and can clear photoViewer.
     */
    private inner class ViewerDelegate : PhotoViewer.ViewerDelegate {

        override fun createOverlay(container: ViewGroup): View? {
            return callback.createViewerOverlay(container)
        }

        override fun getPreviewView(position: Int): SimpleDraweeView? {
            return pageVh.getThumbView(position)
        }

        override fun createImageRequest(context: Context, url: String, item: PhotoViewer.MediaItem): ImageRequest {
            val imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .run {
                    // The request is resized to a square of half the column width, so 360 gives
                    // 180 px.
                    setResizeOptions(ResizeOptions.forSquareSize(columnWidth / 2))
                    build()
                }
            return imageRequest
        }

        override fun getTitle(position: Int, count: Int): String {
            // A null title from the callback falls back to the viewer's default title.
            return callback.getViewerTitle(position, count) ?: super.getTitle(position, count)
        }

        override fun getThumbRect(): Rect? {
            // The thumbnail rect is the bounds of the whole recycler, not of a single cell.
            return pageVh.getViewBounds()
        }

        override fun getContentRect(): Rect? {
            return callback.getViewerContentRect()
        }

        override fun getWindowLayoutParams(): WindowManager.LayoutParams? {
            return callback.getViewerLayoutParams() ?: super.getWindowLayoutParams()
        }

        override fun onShow(viewer: PhotoViewer) {
            callback.onViewerShown(viewer)
        }

        override fun onDismiss() {
            callback.onViewerDismissed()
            photoViewer = null
        }

        override fun onPageChanged(position: Int, provider: PhotoViewer.DisplayRectProvider) {
            callback.onViewerPageChanged(position)
        }
    }
}
