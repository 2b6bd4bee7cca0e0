/*
 * Picks the sticker dialog style by a fullscreen flag; both functions return the same style.
 */
package com.vk.attachpicker.stickers

import android.content.Context
import com.dalsaza.lite.R

/** The themes of the sticker editing dialogs. */
object StickerDialogUtils {
    /**
     * JvmStatic lets Java callers use these as static methods without going through INSTANCE.
     */
    @JvmStatic
    fun getTheme(fullscreen: Boolean): Int = if (fullscreen) R.style.StickerDialog_Fullscreen else R.style.StickerDialog

    @JvmStatic
    fun getDialogTheme(fullscreen: Boolean, context: Context): Int = getTheme(fullscreen)
}
