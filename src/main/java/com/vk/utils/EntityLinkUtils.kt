/*
 * Builds public links from the host in string resources; for example, owner -5 and album 12 give
 * ".../album-5_12".
 */
package com.vk.utils

import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder
import com.vk.dto.photo.PhotoAlbum

object EntityLinkUtils {
    /** The album's public address: https://<site>/album<owner>_<id>. */
    @JvmStatic
    fun getLink(album: PhotoAlbum) = "https://" + AppContextHolder.context.getString(R.string.site_host) + "/album${album.ownerId}_${album.id}"
}
