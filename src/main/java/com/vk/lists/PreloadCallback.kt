/*
 * PaginationHelper's scroll listener calls this with the last visible position on every scroll
 * event.
 */
package com.vk.lists

/** Told which position the list shows, so data near it can be fetched ahead. */
interface PreloadCallback {
    fun preload(position: Int)
}
