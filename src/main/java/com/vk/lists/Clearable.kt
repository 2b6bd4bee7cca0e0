/*
 * Declares a single no-argument clear() for implementers to empty their contents.
 */
package com.vk.lists

interface Clearable {
    fun clear()
}
