/*
 * Builds the container view for the album list and wires its add-photo button to the fragment's
 * image picker.
 */
package com.vk.profile.ui.photos.photo_list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.vk.profile.ui.AnimationPaginatedView
import com.vk.profile.ui.photos.album_list.PhotoAlbumsUtils
import com.dalsaza.lite.R

class PhotoAlbumPaginatedView(private val fragment: PhotoAlbumFragment, context: Context) : AnimationPaginatedView(context) {

    override fun createView(context: Context, attrs: AttributeSet?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.profile_photo_list_container, this, false)
        val addPhotoButton = view.findViewById<View>(R.id.add_photo_button)
        val presenter = fragment.getPresenter()!!

        // When the album does not allow adding photos, the button is removed from the layout
        // (GONE) instead of being disabled.
        if (PhotoAlbumsUtils.canAddPhoto(presenter.album)) {
            addPhotoButton.setOnClickListener { fragment.openImagePicker() }
        } else {
            addPhotoButton.visibility = View.GONE
        }
        return view
    }
}
