/*
 * Renders the album header row with the photo count and, if one is present, the description. The
 * album comes from the provider at every bind instead of being stored, so a rebind shows whatever
 * album the caller currently holds.
 */
package com.vk.profile.ui.photos.photo_list

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.links.LinkParser
import com.vk.dto.photo.PhotoAlbum
import com.vk.profile.adapter.BaseInfoItem
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder

class PhotoAlbumHeaderItem(val albumProvider: () -> PhotoAlbum) : BaseInfoItem() {

    override fun getViewType(): Int {
        return -1
    }

    override fun createViewHolder(parent: ViewGroup): HeaderHolder {
        return HeaderHolder(parent)
    }

    inner class HeaderHolder(parent: ViewGroup) : RecyclerHolder<PhotoAlbumHeaderItem>(R.layout.photo_album_header, parent) {
        private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
        private val descriptionView: TextView = itemView.findViewById(R.id.description)

        override fun bind(item: PhotoAlbumHeaderItem) {
            val album = albumProvider.invoke()

            // The size is passed both as the plural quantity and as the format argument.
            subtitleView.text = resources.getQuantityString(R.plurals.wall_photos, album.size, album.size)

            // A null or empty description hides the view entirely, and any other text is passed
            // through the link parser.
            if (TextUtils.isEmpty(album.description)) {
                descriptionView.visibility = View.GONE
            } else {
                descriptionView.visibility = View.VISIBLE
                descriptionView.text = LinkParser.parse(album.description)
            }
        }
    }
}
