/*
 * Base class for viewer pages: a FrameLayout whose hooks default to doing nothing, fading no views
 * and translating the page as a whole.
 */
package com.vk.photoviewer.adapter.pages

import android.content.Context
import android.widget.FrameLayout

/** One page of the viewer. */
abstract class ViewerPage(context: Context) : FrameLayout(context) {
    open fun release() {}

    open fun onSelected() {}

    open fun getViewsForFade(): List<android.view.View> = emptyList()

    /**
     * By default the whole page moves as one unit.
     */
    open fun getViewsForTranslate(): List<android.view.View> = listOf(this)
}
