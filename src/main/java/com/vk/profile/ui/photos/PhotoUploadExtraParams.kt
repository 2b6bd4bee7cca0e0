package com.vk.profile.ui.photos

import com.vk.dto.photo.PhotoAlbum

/** Names the album a batch of uploaded photos goes to. */
class PhotoUploadExtraParams(val album: PhotoAlbum)
