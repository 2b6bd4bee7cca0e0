/*
 * Adds block display to the view holder. The index and range variants default to showBlock, and
 * the rest default to doing nothing, so implementers need only showBlock.
 */
package com.vk.catalog2.core.holders.common

import com.vk.catalog2.core.blocks.UIBlock

/** A catalog view holder that shows blocks. */
interface CatalogVh : CatalogViewHolder {
    fun showBlock(block: UIBlock)

    fun showBlockAt(block: UIBlock, index: Int) = showBlock(block)

    fun showBlockRange(block: UIBlock, startIndex: Int, endIndex: Int) = showBlock(block)

    fun pause() {}

    fun setQuery(query: String) {}
}
