/*
 * Tracks the multi-select picks across albums. Each pick keeps the position and album it had when
 * checked, so a page can find its own checked cells again.
 */
package com.vk.photogallery.dto

/** The items checked in multi-select, in the order they were checked, with their positions per album. */
class SelectionState {
    private class Selected(val item: GalleryStateItem, val position: Int, val album: GalleryState?)

    private val selected = ArrayList<Selected>()

    fun select(item: GalleryStateItem, position: Int, album: GalleryState?) {
        /**
         * Checking an item twice keeps its first entry and its order number.
         */
        if (!isSelected(item)) selected.add(Selected(item, position, album))
    }

    fun deselect(item: GalleryStateItem) {
        selected.removeAll { it.item == item }
    }

    fun isSelected(item: GalleryStateItem) = selected.any { it.item == item }

    /** Order number (1-based) of a checked item, 0 when not checked. */
    fun indexOf(item: GalleryStateItem) = selected.indexOfFirst { it.item == item } + 1

    /**
     * Matches the album by equality; a null album matches picks made with no album.
     */
    fun getPositions(album: GalleryState?): Iterable<Int> = selected.filter { it.album == album }.map { it.position }

    fun selectedItems() = selected.map { it.item }
}
