/*
 * Keeps one album's loaded items as a single page from offset 0, and replaces or extends it with
 * each page loaded. Switching to a different album drops everything loaded so far.
 */
package com.vk.photogallery.dto

/** The album a gallery page shows and every item of it loaded so far. */
class GalleryStateHolder {
    private var album: GalleryState? = null
    private var entries = GalleryEntries(0, emptyList(), false)

    /** What the page shows now: album, loaded items, whether all is loaded. */
    data class Snapshot(val album: GalleryState?, val items: List<GalleryStateItem>, val isComplete: Boolean)

    fun snapshot() = Snapshot(album, entries.items(), entries.isComplete())

    fun entries() = entries

    fun isEmpty() = entries.items().isEmpty()

    fun setAlbum(album: GalleryState) {
        // Albums compare by id and name, so setting the same album again keeps its items.
        if (album != this.album) entries = GalleryEntries(0, emptyList(), false)
        this.album = album
    }

    fun album() = album

    fun currentAlbum() = album

    /** Adds a loaded page; a page from offset 0 starts the list again. */
    fun update(album: GalleryState, loaded: GalleryEntries) {
        setAlbum(album)
        // Holding 80 items, a page from offset 50 with 30 items keeps the first 50 and appends the
        // 30; a page from offset 0 replaces everything.
        val kept = if (loaded.offset == 0) emptyList() else entries.items().take(loaded.offset)
        entries = GalleryEntries(0, kept + loaded.items(), loaded.isComplete())
    }

    /**
     * Null past the loaded items.
     */
    fun itemAt(position: Int) = entries.items().getOrNull(position)
}
