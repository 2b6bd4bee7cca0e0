package com.vk.core.ui.themes

import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.vk.core.util.AppContextHolder

/** The app's theme: colours of its attributes and drawables tinted with them. */
object VKThemeHelper {
    @JvmStatic
    fun themedContext() = AppContextHolder.context

    /** The colour the theme gives the attribute, or 0 when the theme has none. */
    @JvmStatic
    fun color(attr: Int): Int {
        val value = TypedValue()
        return if (themedContext().theme.resolveAttribute(attr, value, true)) value.data else 0
    }

    @JvmStatic
    fun tintedDrawable(drawableRes: Int, attrRes: Int): Drawable {
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(themedContext(), drawableRes)!!.mutate())
        color(attrRes).takeIf { it != 0 }?.let { DrawableCompat.setTint(drawable, it) }
        return drawable
    }
}
