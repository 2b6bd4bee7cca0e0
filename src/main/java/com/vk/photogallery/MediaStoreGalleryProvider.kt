/*
 * Reads images and videos from the external media store, newest added first, as a single fixed
 * album. Each page runs the full sorted query on an IO thread, moves the cursor to offset and
 * reads at most count rows. It also works out whether any rows remain after them. GIFs and videos
 * become their own item types. Other images also carry their stored latitude and longitude.
 */
package com.vk.photogallery

import android.content.Context
import android.provider.MediaStore
import com.vk.photogallery.dto.GalleryEntries
import com.vk.photogallery.dto.GalleryState
import com.vk.photogallery.dto.GalleryStateGif
import com.vk.photogallery.dto.GalleryStateImage
import com.vk.photogallery.dto.GalleryStateItem
import com.vk.photogallery.dto.GalleryStateVideo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The device's photos and videos from the media store, newest first, as one album. */
class MediaStoreGalleryProvider(context: Context) : GalleryProvider {
    private val resolver = context.applicationContext.contentResolver

    /**
     * The device store is always shown as one album; its id and name are fixed.
     */
    override fun loadDefaultAlbum(): Observable<GalleryState> = Observable.just(GalleryState("all", "All photos"))

    @Suppress("DEPRECATION")
    override fun loadEntries(album: GalleryState, offset: Int, count: Int): Observable<GalleryEntries> = Observable.fromCallable {
        val items = ArrayList<GalleryStateItem>()
        var complete = true
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE
        )
        // The two placeholders are filled with the image and video media type codes, so other
        // files in the store are skipped.
        resolver.query(MediaStore.Files.getContentUri("external"), projection,
            "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?, ?)",
            arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()),
            "${MediaStore.Files.FileColumns.DATE_ADDED} DESC")?.use { c ->
            if (c.moveToPosition(offset)) {
                do {
                    val id = c.getLong(0)
                    val path = c.getString(1)
                    val mime = c.getString(2) ?: ""
                    items.add(when {
                        // GIF is checked before the video prefix, so a GIF always gets the GIF
                        // type.
                        mime == "image/gif" -> GalleryStateGif(id, path)
                        mime.startsWith("video/") -> GalleryStateVideo(id, path)
                        else -> GalleryStateImage(id, path, c.getDouble(3), c.getDouble(4))
                    })
                } while (items.size < count && c.moveToNext())
                // With offset 0, count 50 and 120 rows, rows 0 to 49 are read and the cursor stops
                // on row 49, which is not last, so moveToNext succeeds and the page is not
                // complete. A loop that ran off the end is after last, so that page is complete.
                complete = c.isLast || c.isAfterLast || !c.moveToNext()
            }
        }
        GalleryEntries(offset, items, complete)
    }.subscribeOn(Schedulers.io())
}
