package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The thin shadow under a toolbar. */
class AppBarShadowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        setBackgroundColor(0x1F000000)
    }
}
