/*
 * Clips a RecyclerPaginatedView to a band that leaves out topOffset pixels at the top and
 * bottomOffset pixels at the bottom, and applies a bottom padding to its inner RecyclerView. Each
 * setter stores its value and recomputes, and updateClipBounds is also registered through
 * onMeasured, because the clip depends on the measured size.
 */
package com.vk.profile.ui

import android.graphics.Rect
import android.widget.FrameLayout

import com.vk.extensions.onMeasured
import com.vk.lists.RecyclerPaginatedView

class ProfileContentBoundsController(private val contentView: RecyclerPaginatedView) {

    private var topOffset = 0
    private var bottomOffset = 0
    private var paddingBottom = 0

    private val clipRect = Rect()

    init {
        contentView.onMeasured {
            updateClipBounds()
        }
    }

    private fun updateClipBounds() {
        // The cast requires contentView to be a FrameLayout and throws ClassCastException
        // otherwise.
        val layout = contentView as FrameLayout
        // With both offsets at zero the clip is removed, and paddingBottom is not applied in that
        // case.
        if (topOffset == 0 && bottomOffset == 0) {
            layout.setClipBounds(null)
        } else {
            // Before the first measure the size is zero, so the clip is left off until a later
            // recompute.
            if (layout.measuredWidth == 0 || layout.measuredHeight == 0) {
                layout.setClipBounds(null)
                return
            }
            clipRect.top = topOffset
            // Example: height 1000, topOffset 50 and bottomOffset 100 give a visible band from 50
            // to 900.
            clipRect.bottom = layout.measuredHeight - bottomOffset
            clipRect.left = 0
            clipRect.right = layout.measuredWidth
            layout.setClipBounds(clipRect)
            contentView.recyclerView.setPadding(contentView.recyclerView.paddingLeft, contentView.recyclerView.paddingTop, contentView.recyclerView.paddingRight, paddingBottom)
        }
    }

    fun setBottomOffset(offset: Int) {
        bottomOffset = offset
        updateClipBounds()
    }

    fun setTopOffset(offset: Int) {
        topOffset = offset
        updateClipBounds()
    }

    fun setPaddingBottom(padding: Int) {
        paddingBottom = padding
        updateClipBounds()
    }
}
