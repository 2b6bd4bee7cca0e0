package com.vk.core.ui.themes

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ContextThemeWrapper
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import com.vk.core.util.AppContextHolder

/** Colours and drawables of the app's theme. */
object VKThemeHelper {
    private val themed
        get() = ContextThemeWrapper(AppContextHolder.context, R.style.Theme_Lite).apply {
            theme.applyStyle(R.style.ProfileAttrs, true)
            theme.applyStyle(R.style.NotificationsAttrs, true)
        }

    @JvmStatic
    fun themedDrawable(res: Int): android.graphics.drawable.Drawable? = androidx.appcompat.content.res.AppCompatResources.getDrawable(themed, res)

    @JvmStatic
    fun getColorAttr(attr: Int) = ViewUtils.resolveColor(themed, attr)

    @JvmStatic
    fun resolveColor(attr: Int) = getColorAttr(attr)

    @JvmStatic
    fun resolveAttr(attr: Int) = attr

    @JvmStatic
    fun color(attr: Int) = getColorAttr(attr)

    @JvmStatic
    fun themedContext(): android.content.Context = themed

    @JvmStatic
    fun tintedDrawable(drawableRes: Int, attr: Int) = getTintedDrawable(drawableRes, attr)

    @JvmStatic
    fun isDarkTheme() = false

    @JvmStatic
    fun currentThemeId() = R.style.Theme_AppCompat_Light_NoActionBar

    /** The current theme: the app has the light one. */
    @JvmStatic
    fun theme() = Theme(!isDarkTheme())

    class Theme(private val light: Boolean) {
        fun isLight() = light
    }

    /** The map style that goes with the theme. */
    object mapTheme {
        @JvmStatic
        fun styleOptions() = com.google.android.gms.maps.model.MapStyleOptions("[]")
    }

    @JvmStatic
    fun getTintedDrawable(drawableRes: Int, attr: Int): Drawable =
        AppContextHolder.context.getDrawable(drawableRes)!!.mutate().apply {
            colorFilter = PorterDuffColorFilter(getColorAttr(attr), PorterDuff.Mode.SRC_IN)
        }

    @JvmStatic
    fun setBackgroundAttr(view: View, attr: Int) = view.setBackgroundColor(getColorAttr(attr))

    @JvmStatic
    fun setNavigationBarStyle(window: android.view.Window, style: NavigationBarStyle) {
        window.navigationBarColor = style.color
    }
}
