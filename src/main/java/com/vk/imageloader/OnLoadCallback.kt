/*
 * Receives an image load's outcome: the final width and height, or a failure.
 */
package com.vk.imageloader

interface OnLoadCallback {
    fun onSuccess(width: Int, height: Int)
    fun onFailure()
}
