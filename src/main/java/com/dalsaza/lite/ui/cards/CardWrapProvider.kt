/*
 * Per-row card layout for adapters drawn by CardItemDecorator: span 1 and an 8 dp side offset
 * unless overridden.
 */
package com.dalsaza.lite.ui.cards

import com.vk.core.util.Screen

/** An adapter whose rows are drawn on cards: each row's span and side offset. */
interface CardWrapProvider {
    fun getSpanSize(position: Int): Int = 1

    fun getItemOffset(position: Int): Int = Screen.dp(8)
}
