/*
 * An empty, full-width View 8 dp tall, wrapped as a RecyclerHolder to serve as a spacer row.
 */
package com.dalsaza.lite.ui.adapters.holders

import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.core.util.Screen

/** An empty row that only shows the page's background. */
class BackgroundHolder(parent: ViewGroup) : RecyclerHolder<Any>(View(parent.context).apply {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(8))
})
