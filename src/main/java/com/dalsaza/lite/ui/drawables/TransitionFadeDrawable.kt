/*
 * Wraps another drawable and tints it with a SRC_IN filter whose colour is blended from color
 * toward fadeColor by a fade alpha from 0 to 255. Filters are stored in the caller's sparse array,
 * keyed by the blended ARGB value, so every wrapper given the same array reuses one filter object
 * for each colour. The constructor applies fade 0 at once, so a new icon starts in color.
 */
package com.dalsaza.lite.ui.drawables

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import androidx.collection.SparseArrayCompat
import androidx.core.graphics.ColorUtils

/**
 * An icon whose colour goes from [color] (fade alpha 0) to [fadeColor] (255), e.g. dark over the
 * toolbar and white over the header photo. Equal colours share one filter from the cache.
 */
class TransitionFadeDrawable(
    drawable: Drawable,
    private val color: Int,
    private val fadeColor: Int,
    private val cache: SparseArrayCompat<ColorFilter>
) : DrawableWrapper(drawable) {
    init {
        setFadeAlpha(0)
    }

    fun setFadeAlpha(alpha: Int) {
        val blended = ColorUtils.blendARGB(color, fadeColor, alpha / 255f)
        // Alpha 0 gives exactly color and 255 exactly fadeColor. 128 blends about halfway, because
        // 128 / 255 is about 0.502.
        val filter = cache.get(blended) ?: PorterDuffColorFilter(blended, PorterDuff.Mode.SRC_IN).also { cache.put(blended, it) }
        drawable?.colorFilter = filter
        invalidateSelf()
    }
}
