/*
 * Shows one page of the photo gallery as a grid RecyclerView, with a progress wheel and an
 * empty-gallery text, while its ViewController does the loading. createView must run before any
 * other view-touching method, because the views are lateinit fields set there. Loaded data comes
 * back through setState, which swaps the state holder, feeds the adapter and reveals the grid. The
 * scroll listener reads that same holder to ask the controller for the next offset. setCallback
 * re-derives whether items can be selected.
 */
package com.vk.photogallery.view

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.core.extensions.setPaddingBottom
import com.vk.extensions.hide
import com.vk.extensions.runAfterLayout
import com.vk.extensions.show
import com.vk.photogallery.GalleryProvider
import com.vk.photogallery.PhotoGalleryView
import com.vk.photogallery.R
import com.vk.photogallery.dto.GalleryStateHolder
import com.vk.photogallery.dto.SelectionState
import com.vk.photoviewer.PhotoViewer
import kotlin.math.roundToInt

class PhotoGalleryPageVH(
    private val context: Context,
    private val galleryProvider: GalleryProvider,
    private val itemSpacing: Int,
    private val columnWidth: Int,
    state: SelectionState,
    pageIndex: Int,
    selectable: Boolean
) {

    /**
     * The adapter shares the SelectionState with the ViewController. Its initial selectable flag
     * is overwritten whenever setCallback runs.
     */
    private val adapter = Adapter(context, state, columnWidth).apply {
        setSelectionEnabled(selectable)
    }
    /**
     * Starts with one column. createView resets the span count from the container width and again
     * after the recycler's first layout.
     */
    private val layoutManager = GridLayoutManager(context, 1)
    /**
     * Must stay declared after adapter: the ViewController's init calls setItemClickListener,
     * which writes to adapter, so reordering would hit an uninitialised field.
     */
    private val viewController = ViewController(
        this,
        state,
        columnWidth,
        pageIndex,
        galleryProvider
    )
    /**
     * Replaced wholesale by setState. The scroll listener reads it to decide whether and from
     * where to load more.
     */
    private var galleryState = GalleryStateHolder()

    /**
     * Set only in createView. getViewBounds, getThumbView, setState, setInsets and showProgress
     * throw UninitializedPropertyAccessException if called earlier.
     */
    private lateinit var recycler: RecyclerView
    private lateinit var progressWheel: ProgressWheel
    private lateinit var emptyGalleryText: TextView

    fun getState() = galleryState.snapshot()

    fun getViewBounds(): Rect = PhotoViewer.getViewRect(recycler)

    /**
     * Attaches the inflated root to container itself (inflate with attachToRoot false, then
     * addView), so the caller must not add it again.
     */
    fun createView(container: ViewGroup): View {
        val root = LayoutInflater.from(context).inflate(R.layout.lg_layout, container, false)
        container.addView(root)

        recycler = root.findViewById<RecyclerView>(R.id.lg_recycler).apply {
            layoutManager = this@PhotoGalleryPageVH.layoutManager
            adapter = this@PhotoGalleryPageVH.adapter
            // With no item animator, notifyItemChanged calls from selection changes redraw the
            // cell without a change animation.
            itemAnimator = null
            clipToPadding = false
            addItemDecoration(PaddingItemDecoration(itemSpacing / 2))
            runAfterLayout {
                // Recomputed once the recycler has its own width. Span count is width divided by
                // columnWidth, rounded: 1080 / 360 gives 3.
                this@PhotoGalleryPageVH.layoutManager.setSpanCount((recycler.measuredWidth.toFloat() / columnWidth).roundToInt())
            }
            addOnScrollListener(object : OnVisibleRangeChangedScrollListener() {
                override fun onVisibleRangeChanged(firstVisibleItem: Int, lastVisibleItem: Int, itemCount: Int) {
                    val gallery = galleryState.entries()
                    // Once the holder reports the gallery complete, scrolling never requests more.
                    if (gallery.isComplete()) return

                    // Load the next page when close to the end of the list
                    if (itemCount - lastVisibleItem < 30) {
                        viewController.load(gallery.nextOffset())
                    }
                }
            })
        }
        layoutManager.setSpanCount((container.measuredWidth.toFloat() / columnWidth).roundToInt())
        val halfSpacing = itemSpacing / 2
        // Pads the recycler by minus half the spacing on every side, for example -4 px for a
        // spacing of 8.
        recycler.setPadding(-halfSpacing, -halfSpacing, -halfSpacing, -halfSpacing)

        progressWheel = root.findViewById(R.id.lg_progress)
        emptyGalleryText = root.findViewById(R.id.lg_empty_gallery_text)
        emptyGalleryText.hide()
        // Initial load at offset 0; the controller shows the progress wheel only if this takes
        // over 500 ms.
        viewController.load()

        return root
    }

    /**
     * Null when no view holder is bound at that adapter position, for example when it is scrolled
     * off screen.
     */
    fun getThumbView(position: Int): SimpleDraweeView? =
        adapter.getImageView(recycler.findViewHolderForAdapterPosition(position))

    fun cancelLoading() {
        viewController.cancel()
    }

    fun setCallback(callback: PhotoGalleryView.Callback?) {
        // A null callback becomes the empty callback, so viewController.callback is never null.
        viewController.callback = callback ?: PhotoGalleryView.Callback.empty()
        adapter.setSelectionEnabled(viewController.callback.getSelectionMode().isSelectionEnabled())
    }

    /**
     * Keeps the holder the controller passed, which is the controller's own instance, then shows
     * the adapter's loading indicator while more entries remain.
     */
    fun setState(galleryState: GalleryStateHolder) {
        if (galleryState.isEmpty()) {
            emptyGalleryText.show()
        } else emptyGalleryText.hide()
        this.galleryState = galleryState
        adapter.setItems(galleryState.entries().items())

        val isComplete = galleryState.entries().isComplete()
        adapter.setLoadingVisible(!isComplete)
        showRecycler()
    }

    private fun showRecycler() {
        // Fades in only when the grid was hidden, for example after the first load, so later pages
        // do not flash it.
        val showAnimation = recycler.getVisibility() != View.VISIBLE

        progressWheel.setVisibility(View.INVISIBLE)
        recycler.setVisibility(View.VISIBLE)

        if (showAnimation) {
            recycler.setAlpha(0f)
            recycler.animate()
                .alpha(1f)
                .setDuration(200)
                .start()
        }
    }

    fun setItemClickListener(listener: Adapter.ItemClickListener) {
        adapter.setItemClickListener(listener)
    }

    fun notifyItemChanged(position: Int) {
        adapter.notifyItemChanged(position)
    }

    fun setInsets(bottom: Int) {
        recycler.setPaddingBottom(bottom)
        // Clipping is turned off when there is a bottom inset, so items stay drawn in the padded
        // area under it.
        recycler.setClipToPadding(bottom == 0)
    }

    /**
     * Hides the grid until the next setState makes it visible again.
     */
    fun showProgress() {
        progressWheel.setVisibility(View.VISIBLE)
        recycler.setVisibility(View.INVISIBLE)
    }
}
