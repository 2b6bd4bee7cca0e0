/*
 * Copies into a new list in iteration order, so later changes to the source don't reach it.
 */
package com.vk.core.extensions

object CollectionExt {
    @JvmStatic
    fun <T> copy(collection: Collection<T>): List<T> = ArrayList(collection)
}
