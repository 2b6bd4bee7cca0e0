/*
 * Loads new-tag photos by offset and passes the tag profiles from each response to the owning
 * fragment. It also keeps the album's size equal to the total the server reports.
 */
package com.vk.profile.ui.photos.photo_list

import com.vk.api.photos.PhotosGetNewTags
import com.vk.core.extensions.addAll
import com.vk.core.util.Either
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import io.reactivex.Observable
import io.reactivex.functions.Function

class NewTagsPresenter(
    val fragment: NewTagsFragment,
    view: PhotoListFragmentPresenter.View
) : PhotoListFragmentPresenter(view) {
    override fun requestPhotos(
        paginationType: Either<Int, String>,
        albumId: Int
    ): Observable<VKList<Photo>> {
        // Left carries the numeric offset, which is the only pagination form this request accepts.
        if (paginationType is Either.Left) {
            return PhotosGetNewTags(
                paginationType.value.toInt(),
                albumId
            ).toObservable().map(Function { tags: PhotosGetNewTags.Result ->
                fragment.getTagProfiles().addAll(tags.profiles)
                // Only the photo list goes downstream; the profiles have already been moved into
                // the fragment.
                tags.photos
            }
            ).doOnNext { vkList: VKList<Photo> ->
                // Keep the album's photo count in sync with the reported total
                if (album.size != vkList.total) {
                    album.size = vkList.total
                    // The header is refreshed only when the count actually changed.
                    fragment.updateAlbumInfo()
                }
            }
        }
        // A Right (string-cursor) pagination value ends up here.
        throw IllegalStateException("You must use pagination with offset or change paginationType")
    }
}
