package com.vk.core.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window

/**
 * In a fullscreen window the system does not resize the content above the keyboard; while
 * attached, this sets the content's height to the part of the window left visible.
 */
class AndroidBug5497WindowWorkaround(private val window: Window, private val content: View) {
    private val frame = Rect()
    private var lastHeight = 0
    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        window.decorView.getWindowVisibleDisplayFrame(frame)
        val height = frame.height()
        if (height > 0 && height != lastHeight) {
            lastHeight = height
            content.layoutParams?.let {
                it.height = height
                content.requestLayout()
            }
        }
    }

    fun attach() = window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)

    fun detach() = window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
