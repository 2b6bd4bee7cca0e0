/*
 * Only onResult has a default, a no-op; the other two must be implemented.
 */
package com.vk.common.links

/** Told how opening a link went: onOpened() opened, onError(Throwable) failed. */
interface OpenCallback {
    fun onOpened()
    fun onError(throwable: Throwable)
    fun onResult(flag: Boolean) {}
}
