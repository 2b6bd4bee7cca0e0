package com.vk.core.ui.themes

import com.dalsaza.lite.R

/**
 * The theme attributes the code names by number. aapt (v1) numbers the app's attributes itself
 * (type 1 first), so they can't be pinned in public.xml like the other resources; each number is
 * joined here to the attribute that stands for it.
 */
object ThemeAttrs {
    private val attrs = mapOf(
        2130968610 to R.attr.profileAccent,
        2130968952 to R.attr.profileCounterBackground,
        2130968953 to R.attr.profileCounterText,
        2130969133 to R.attr.profileToolbarText,
        2130969136 to R.attr.profileToolbarIcon,
        2130970048 to R.attr.profileIcon,
        2130969124 to R.attr.cover_blackout
    )

    /** The attribute the number stands for; other numbers (framework, R.attr) as they are. */
    @JvmStatic
    fun attr(id: Int) = attrs[id] ?: id
}
