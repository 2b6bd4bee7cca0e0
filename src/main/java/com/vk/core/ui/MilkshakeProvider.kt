package com.vk.core.ui

/** Marks an adapter section drawn in the milkshake (card-less) style. */
interface MilkshakeProvider {
    /** The kind of card the row at the position is drawn as (0: none). */
    fun getViewType(position: Int): Int = 0
}
