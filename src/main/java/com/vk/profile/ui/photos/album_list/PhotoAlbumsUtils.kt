/*
 * Checks and builds albums by comparing their owner ids with the signed-in account's uid.
 */
package com.vk.profile.ui.photos.album_list

import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.data.Groups
import com.vk.core.util.AppContextHolder
import com.vk.dto.photo.PhotoAlbum

/**
 * A negative owner id is taken as a community: owner -15 passes only if Groups.isGroupAdmin(15) is
 * true. A non-positive album id is always refused.
 */
object PhotoAlbumsUtils {
    /** Photos go into the user's own albums and albums of communities they administer (not system albums). */
    @JvmStatic
    fun canAddPhoto(album: PhotoAlbum) = album.id > 0 &&
        (album.ownerId == VKAccountManager.getCurrent().uid || album.ownerId < 0 && Groups.isGroupAdmin(-album.ownerId))

    /** The system album of the photos the user was tagged on and has not confirmed yet. */
    @JvmStatic
    fun createNewTagsAlbum() = PhotoAlbum(-9002, VKAccountManager.getCurrent().uid,
        AppContextHolder.context.getString(R.string.new_tags), null, 0)
}
