/*
 * Wraps a drawable and tints it with a SRC_IN colour filter, which keeps the wrapped image's shape
 * and alpha but fills it with the given colour.
 */
package com.vk.core.drawable

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/** A drawable shown in another colour. */
class RecoloredDrawable(val wrapped: Drawable, color: Int) : DrawableWrapper(wrapped) {
    init {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
