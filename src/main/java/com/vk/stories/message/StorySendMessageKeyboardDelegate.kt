/*
 * The stickers button toggles the panel. When the panel is hidden, it hides the keyboard and shows
 * a stickers grid, built lazily inside the stickers_panel view. When the panel already shows, it
 * hides the panel and brings the keyboard back. Tapped stickers go to the listener, and release
 * frees the grid.
 */
package com.vk.stories.message

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import com.vk.attachpicker.widget.BackPressEditText
import com.vk.core.util.KeyboardUtils
import com.vk.dto.stickers.StickerItem
import com.vk.stickers.StickersGridView
import com.dalsaza.lite.R

/** Switches the reply dialog's bottom between the keyboard and the stickers grid. */
class StorySendMessageKeyboardDelegate(
    activity: Activity?,
    window: Window,
    rootView: View,
    private val editText: BackPressEditText,
    private val stickersButton: ImageView,
    private val listener: Listener
) {
    interface Listener {
        fun sendSticker(stickerId: Int, stickerItem: StickerItem?, typeSend: String, refSource: String?, refSourceId: String?)
    }

    private val panel: ViewGroup = rootView.findViewById(R.id.stickers_panel)
    private var grid: StickersGridView? = null

    fun onStickersClick() {
        if (panel.visibility == View.VISIBLE) {
            onEditTextClick()
            return
        }
        KeyboardUtils.hideKeyboard(editText)
        // The grid is built and added to the panel once, then reused; its listener reports the
        // sticker with typeSend 'keyboard' and no ref source.
        val grid = grid ?: StickersGridView(panel.context).also {
            it.onStickerClick = { sticker -> listener.sendSticker(sticker.id, sticker, "keyboard", null, null) }
            panel.addView(it)
            grid = it
        }
        // The grid is loaded on every opening, not only the first.
        grid.load()
        panel.visibility = View.VISIBLE
    }

    fun onEditTextClick() {
        panel.visibility = View.GONE
        KeyboardUtils.showKeyboard(editText)
    }

    fun release() {
        grid?.release()
    }
}
