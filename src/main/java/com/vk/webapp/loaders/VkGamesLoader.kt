/*
 * The game loading overlay: a black frame with a centred spinner.
 */
package com.vk.webapp.loaders

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A game's loading screen: a spinner on black. */
class VkGamesLoader(context: Context) : ILoader {
    /**
     * Built once in the constructor, so getView returns the same view every time, and it can sit
     * in only one parent.
     */
    private val view = FrameLayout(context).apply {
        setBackgroundColor(Color.BLACK)
        addView(ProgressBar(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun getView() = view
}
