/*
 * Serves as PaginationHelper's data source for an album's photos. loadNext asks loadPhotos for the
 * page at an offset. subscribeToPage moves the offset forward, decides whether more pages can
 * load, and hands the photos to the listener. Subclasses override loadPhotos or requestPhotos; by
 * default no pages arrive. All subscriptions are gathered in one CompositeDisposable.
 */
package com.vk.profile.ui.photos.photo_list

import com.vk.api.photos.PhotosDeleteAlbum
import com.vk.core.util.Either
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import com.vk.dto.photo.PhotoAlbum
import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * Loads the pages of an album's photos for the fragment (through the subclass's loadPhotos or
 * requestPhotos hook) and deletes the album.
 */
abstract class PhotoListFragmentPresenter(private val listener: PresenterListener) : PaginationHelper.DataSource<VKList<Photo>> {
    interface PresenterListener {
        fun onPhotosLoaded(photos: List<Photo>, reload: Boolean)
        fun onAlbumDeleted()
        fun onLoadError(error: Throwable)
    }

    interface View : PresenterListener

    /**
     * Must be set before anything reads it: title updates, upload matching and deleteAlbum.
     */
    lateinit var album: PhotoAlbum
    var uid = 0
    /**
     * The helper of the last load, kept so reload() can restart it; it stays null until the first
     * loadNext.
     */
    private var helper: PaginationHelper? = null
    private val disposables = CompositeDisposable()

    /**
     * By default the offset and the page size are passed straight to requestPhotos.
     */
    open fun loadPhotos(either: Either<Int, String>, count: Int): Observable<VKList<Photo>> = requestPhotos(either, count)

    open fun requestPhotos(paginationType: Either<Int, String>, albumId: Int): Observable<VKList<Photo>> = Observable.empty()

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<Photo>> {
        this.helper = helper
        return loadPhotos(Either.Left(offset), helper.getPageSize())
    }

    /**
     * A reload is simply a load from offset 0.
     */
    override fun reload(helper: PaginationHelper, fromCache: Boolean) = loadNext(0, helper)

    override fun subscribeToPage(page: Observable<VKList<Photo>>?, fromCache: Boolean, helper: PaginationHelper) {
        // Decided before the page arrives: offset 0 means this is the first page, so the fragment
        // clears the list before adding it.
        val reload = helper.nextOffset == 0
        page ?: return
        disposables.add(page.subscribe({
            // Example: 20 photos loaded at offset 40 with a total of 100 move the offset to 60,
            // and more can load. An empty page stops the paging.
            helper.nextOffset += it.size
            helper.setCanLoadMore(it.isNotEmpty() && helper.nextOffset < it.total)
            listener.onPhotosLoaded(it, reload)
        }, { }))
    }

    fun reload() {
        // Does nothing before the first page has been requested.
        helper?.reload()
    }

    fun deleteAlbum() {
        disposables.add(PhotosDeleteAlbum(album.id, album.ownerId).toObservable()
            .subscribe({ listener.onAlbumDeleted() }, { listener.onLoadError(it) }))
    }
}
