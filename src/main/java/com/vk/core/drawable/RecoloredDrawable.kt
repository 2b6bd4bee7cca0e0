package com.vk.core.drawable

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/** The drawable painted in one colour. */
class RecoloredDrawable(drawable: Drawable, color: Int) : DrawableWrapper(drawable.mutate()) {
    init {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
