/*
 * Writes each emitted address string onto the photo, replacing any earlier value.
 */
package com.vk.ui.photoviewer

import com.vk.dto.photo.Photo
import io.reactivex.functions.Consumer

class PhotoAddressSetter(private val photo: Photo) : Consumer<String> {
    override fun accept(address: String) {
        photo.address = address
    }
}
