/*
 * Clears the photo's addressLoading flag when run as an Rx action.
 */
package com.vk.ui.photoviewer

import com.vk.dto.photo.Photo
import io.reactivex.functions.Action

class LoadingStopper(private val photo: Photo) : Action {
    override fun run() {
        photo.addressLoading = false
    }
}
