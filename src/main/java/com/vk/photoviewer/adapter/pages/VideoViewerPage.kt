/*
 * Plays a video with the platform VideoView. The prepared listener reports the page's position as
 * loaded; play, pause and release map directly to start, pause and stopPlayback.
 */
package com.vk.photoviewer.adapter.pages

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.widget.VideoView
import com.vk.photoviewer.PhotoViewer

/** A video page played by the platform's player. */
class VideoViewerPage(context: Context, item: PhotoViewer.VideoMediaItem, private val position: Int, private val callback: Callback) : ViewerPage(context) {
    interface Callback {
        fun isDismissable(): Boolean
        fun onClose()
        fun onLoaded(position: Int)
        fun getClipRect(): Rect?
    }

    private val video = VideoView(context)

    init {
        addView(video, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        video.setOnPreparedListener { callback.onLoaded(position) }
        video.setVideoURI(Uri.parse(item.getSource()))
    }

    fun pause() = video.pause()

    fun play() = video.start()

    /**
     * stopPlayback ends playback and releases the media player held by the VideoView.
     */
    override fun release() = video.stopPlayback()
}
