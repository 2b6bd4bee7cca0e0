/*
 * A source of gallery albums and their items, paged by offset and count, both delivered as
 * Observables.
 */
package com.vk.photogallery

import com.vk.photogallery.dto.GalleryEntries
import com.vk.photogallery.dto.GalleryState
import io.reactivex.Observable

/** Where a gallery page's albums and items come from. */
interface GalleryProvider {
    fun loadDefaultAlbum(): Observable<GalleryState>

    fun loadEntries(album: GalleryState, offset: Int, count: Int): Observable<GalleryEntries>
}
