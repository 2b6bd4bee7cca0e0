/*
 * Loads the stickers once through StickersGet into the list behind a four-column grid. Each cell
 * carries its StickerItem as a keyed view tag, which both the tap handler and the long-press
 * preview read. The preview is one 200dp popup. Its image's plain tag records the sticker shown,
 * and previewSticker reports that tag. release disposes the request and closes the popup.
 */
package com.vk.stickers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import com.vk.api.stickers.StickersGet
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerItem
import com.vk.imageloader.view.VKImageView
import io.reactivex.disposables.Disposable

/**
 * The stickers the user can send, in a grid: a tap picks one; a long press shows it large until the
 * finger is lifted, following the finger from sticker to sticker.
 */
class StickersGridView(context: Context) : LongtapRecyclerView(context) {
    var onStickerClick: ((StickerItem) -> Unit)? = null
    private val stickers = ArrayList<StickerItem>()
    private var loading: Disposable? = null
    private val previewImage = VKImageView(context)
    /**
     * The popup wraps previewImage, so changing that image's picture and tag updates an open
     * preview in place.
     */
    private val preview = PopupWindow(previewImage, Screen.dp(200), Screen.dp(200))

    /** The sticker shown large, while one is. */
    val previewSticker: StickerItem?
        get() = if (preview.isShowing) previewImage.tag as? StickerItem else null

    init {
        id = View.generateViewId()
        layoutManager = GridLayoutManager(context, 4)
        adapter = StickersAdapter()
        setLongtapListener(object : LongtapListener {
            override fun onLongPress(view: View) {
                // Cells without a sticker tag are ignored; onBindViewHolder sets the tag on every
                // bound cell.
                val sticker = view.getTag(R.id.tag_page_sticker_view_holder) as? StickerItem ?: return
                previewImage.tag = sticker
                previewImage.load(sticker.url)
                // Moving the finger onto another sticker only swaps the image and tag; the popup
                // is shown once and stays centered over the grid.
                if (!preview.isShowing) preview.showAtLocation(this@StickersGridView, Gravity.CENTER, 0, 0)
            }

            override fun onReset() {}

            override fun onRelease() {
                preview.dismiss()
            }
        })
    }

    fun load() {
        // loading is cleared only in the error handler, so a failed request can be retried and a
        // successful one is not repeated.
        if (loading != null) return
        loading = StickersGet().toObservable().subscribe({
            stickers.clear()
            stickers.addAll(it)
            adapter?.notifyDataSetChanged()
        }, { loading = null })
    }

    fun release() {
        loading?.dispose()
        preview.dismiss()
    }

    private inner class StickersAdapter : Adapter<ViewHolder>() {
        override fun getItemCount() = stickers.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val image = VKImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(72))
            image.setPadding(Screen.dp(6), Screen.dp(6), Screen.dp(6), Screen.dp(6))
            // The sticker is read from the tag when the click happens, so a recycled cell sends
            // the sticker it is bound to now.
            image.setOnClickListener { v -> (v.getTag(R.id.tag_page_sticker_view_holder) as? StickerItem)?.let { onStickerClick?.invoke(it) } }
            return object : ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val sticker = stickers[position]
            val image = holder.itemView as VKImageView
            image.setTag(R.id.tag_page_sticker_view_holder, sticker)
            image.contentDescription = sticker.name
            image.load(sticker.url)
        }
    }
}
