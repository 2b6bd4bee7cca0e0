/*
 * Writes gift catalog actions to the debug log through L. For example, trackGiftClick(5, true)
 * logs "gifts: gift 5 opened from search".
 */
package com.dalsaza.lite.fragments.gifts

import com.vk.log.L

/** Notes what users do in the gift catalog. */
object GiftsTracker {
    fun trackGiftClick(giftId: Int, fromSearch: Boolean) = L.debug("gifts: gift $giftId opened${if (fromSearch) " from search" else ""}")

    fun trackSearch() = L.debug("gifts: search")

    fun trackCatalogOpen(ref: String?) = L.debug("gifts: catalog opened from $ref")

    fun trackCategoryOpen() = L.debug("gifts: category opened")
}
