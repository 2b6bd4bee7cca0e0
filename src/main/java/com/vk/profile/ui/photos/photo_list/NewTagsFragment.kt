/*
 * Shows the user's photos with new, unconfirmed tags as a paged photo list. The presenter loads
 * each page and stores the profiles that come with it in this fragment's SparseArray. The click
 * handler then uses that array to fill in the photo owner and the tag placer before it opens the
 * photo. onCreate must set the presenter's album before onViewCreated reads its title for the
 * toolbar.
 */
package com.vk.profile.ui.photos.photo_list

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.vk.bridges.PostsBridgeProvider
import com.vk.dto.photo.TaggedPhoto
import com.vk.dto.user.UserProfile
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.navigation.Navigator
import com.vk.profile.ui.photos.PhotoListAdapter
import com.vk.profile.ui.photos.album_list.PhotoAlbumsUtils

class NewTagsFragment : PhotoListFragmentNew(), PaginationHelper.DataInfoProvider {
    class NewTagsNavigator : Navigator(NewTagsFragment::class.java)
    override fun createPaginatorBuilder(): PaginationHelper.Builder {
        val builder = super.createPaginatorBuilder()
        /**
         * Registers this fragment as the paginator's data-info provider.
         */
        builder.setDataInfoProvider(this)
        return builder
    }

    private val photosAdapter =
        PhotoListAdapter(
            { snippet ->
                val taggedPhoto = snippet as TaggedPhoto
                // Only a photo that arrived without an owner gets one here, looked up by ownerID
                // among the profiles loaded with its page.
                taggedPhoto.owner ?: run {
                    taggedPhoto.owner = tagProfiles.get(snippet.ownerID)
                }
                val bridge = PostsBridgeProvider.get().forPhoto(snippet)
                // The tag placer and tag id are handed to the bridge so the opened photo knows
                // which tag to act on.
                bridge.setTagPlacer(tagProfiles.get(taggedPhoto.tagPlacerID))
                bridge.setTagId(taggedPhoto.tagID)
                (bridge as Navigator).open(activity)
            },
            {
                // The second callback gets the current photos and passes them to the image viewer,
                // if one is attached.
                imageViewerListener?.updatePhotos(it)
            }
        )
    override fun getPhotosAdapter(): PhotoListAdapter = photosAdapter
    private var presenter: PhotoListFragmentPresenter? =
        NewTagsPresenter(this, this)
    override fun getPresenter(): PhotoListFragmentPresenter? = presenter
    private val tagProfiles =
        SparseArray<UserProfile>()
    fun getTagProfiles(): SparseArray<UserProfile> = tagProfiles
    override fun createHeaderItems() {
        headerAdapter.add(
            PhotoAlbumHeaderItem({
                // The lambda reads the album each time, so the header follows later changes to its
                // size.
                getPresenter()!!.album
            })
        )
    }
    override fun isSearchEnabled(): Boolean = false
    override fun isListEmpty(): Boolean = photosAdapter.itemCount == 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        this.toolbar = toolbar
        // This works only because onCreate has already set the album.
        this.toolbar.title = getPresenter()!!.album.title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The album must exist before any request or header read, since both use
        // getPresenter()!!.album.
        getPresenter()!!.album = PhotoAlbumsUtils.createNewTagsAlbum()
    }
    override fun clear() = photosAdapter.clear()
}
