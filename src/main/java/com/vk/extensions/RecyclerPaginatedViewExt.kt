/*
 * Sets up paginated lists: side padding that centres the content, then card decoration.
 */
package com.vk.extensions

import android.content.Context
import androidx.core.content.ContextCompat
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.cards.CardItemDecorator
import com.vk.core.util.Screen
import com.vk.lists.RecyclerPaginatedView

/** Keeps the list at most 720dp wide, centred, on wide screens. */
fun RecyclerPaginatedView.applyPaddings(context: Context = this.context) {
    // side = max(0, (screen width - Screen.dp(720)) / 2); e.g. width 1600 with Screen.dp(720) at
    // 1440 gives 80 on each side, and a narrower screen gives 0.
    val side = maxOf(0, (context.resources.displayMetrics.widthPixels - Screen.dp(720)) / 2)
    recyclerView.setPadding(side, recyclerView.paddingTop, side, recyclerView.paddingBottom)
    // Lets rows scroll through the padding instead of being clipped at it.
    recyclerView.clipToPadding = false
}

/** Draws the list's rows as cards. */
fun RecyclerPaginatedView.useAsCardRecycler(): CardItemDecorator =
    CardItemDecorator(ContextCompat.getColor(context, R.color.card_edge)).also { recyclerView.addItemDecoration(it) }

fun RecyclerPaginatedView.setupDecoration(context: Context = this.context): CardItemDecorator {
    applyPaddings(context)
    return useAsCardRecycler()
}
