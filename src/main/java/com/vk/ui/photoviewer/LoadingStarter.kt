/*
 * Sets the photo's addressLoading flag when an Rx subscription begins; the Disposable itself is
 * unused.
 */
package com.vk.ui.photoviewer

import com.vk.dto.photo.Photo
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LoadingStarter(private val photo: Photo) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        photo.addressLoading = true
    }
}
