/*
 * The milkshake decoration reads the two insets, passing section-local positions.
 */
package com.vk.core.ui

/** An adapter section that tells the milkshake decoration its insets and spans. */
interface Provider {
    fun getLeftInset(position: Int): Int
    fun getRightInset(position: Int): Int
    fun getSpanSize(position: Int): Int
}
