/*
 * Plain values for the gallery: albums, items of three kinds, pages of loaded items and the
 * wrappers the photo viewer gets for each item kind.
 */
package com.vk.photogallery.dto

import com.vk.photoviewer.PhotoViewer

/** An album of the device gallery. */
data class GalleryState(val id: String, val name: String)

/** One item of the device gallery: its file and where it was taken (0/0 when unknown). */
abstract class GalleryStateItem(val id: Long, val path: String, val latitude: Double, val longitude: Double) {
    /**
     * The local path as a file URI, which both the thumbnails and the viewer load.
     */
    val uri get() = "file://$path"

    /**
     * Items are equal when they are of the same kind with the same store id, so an image and a
     * video that share an id stay distinct.
     */
    override fun equals(other: Any?) = other is GalleryStateItem && other.javaClass == javaClass && other.id == id

    override fun hashCode() = id.hashCode()
}

class GalleryStateImage(id: Long, path: String, latitude: Double = 0.0, longitude: Double = 0.0) :
    GalleryStateItem(id, path, latitude, longitude)

class GalleryStateGif(id: Long, path: String) : GalleryStateItem(id, path, 0.0, 0.0)

class GalleryStateVideo(id: Long, path: String) : GalleryStateItem(id, path, 0.0, 0.0)

/** One page of an album's items, from the given offset. */
class GalleryEntries(val offset: Int, private val items: List<GalleryStateItem>, private val complete: Boolean) {
    fun items() = items

    fun isComplete() = complete

    /**
     * A page from offset 50 holding 30 items gives 80, where the next request starts.
     */
    fun nextOffset() = offset + items.size
}

/** What the viewer shows of a gallery item. */
abstract class PhotoViewerModelsBase(val item: GalleryStateItem) : PhotoViewer.MediaItem {
    /**
     * The viewer loads the item's local file.
     */
    override fun getSource() = item.uri
}

class PhotoViewerModels(item: GalleryStateVideo) : PhotoViewerModelsBase(item), PhotoViewer.VideoMediaItem

class PhotoViewerModelsGif(item: GalleryStateGif) : PhotoViewerModelsBase(item), PhotoViewer.GifMediaItem

class PhotoViewerModelsImage(item: GalleryStateImage) : PhotoViewerModelsBase(item), PhotoViewer.ImageMediaItem

/** Any other kind of item is shown as an image. */
class PhotoViewerModelsDefault(item: GalleryStateItem) : PhotoViewerModelsBase(item), PhotoViewer.ImageMediaItem
