/*
 * Loads album pages by offset for the fragment. Each response's total is written back into the
 * album, and the fragment's header is refreshed whenever that total changes.
 */
package com.vk.profile.ui.photos.photo_list

import com.vk.api.photos.PhotosGet
import com.vk.api.photos.PhotosGetUserPhotos
import com.vk.core.util.Either
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class PhotoAlbumPresenter(private val fragment: PhotoAlbumFragment, listener: PhotoListFragmentPresenter.PresenterListener) : PhotoListFragmentPresenter(listener) {

    override fun loadPhotos(either: Either<Int, String>, count: Int): Observable<VKList<Photo>> {
        if (either is Either.Left) {
            // Album id -9000 is fetched with the user-photos request; any other id is fetched by
            // album id, using the fragment's edit-mode flag.
            val request = if (album.id == -9000) {
                PhotosGetUserPhotos(uid, either.value, count)
                    .toObservable()
            } else {
                PhotosGet(uid, album.id, either.value, count, fragment.isEditMode).toObservable()
            }

            return request.doOnNext(Consumer { response ->
                if (album.size != response.total) {
                    album.size = response.total
                    fragment.updateHeader()
                }
            })
        }

        // A Right value, meaning no integer offset, is rejected; only offset pagination is
        // handled.
        throw IllegalStateException("You must use pagination with offset or change paginationType")

    }
}
