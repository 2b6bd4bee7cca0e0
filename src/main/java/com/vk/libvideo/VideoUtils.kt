/*
 * Wraps a video and url into an ExoVideoSource2; the selected url is the video's own, or empty
 * when there is none.
 */
package com.vk.libvideo

import com.vk.dto.common.VideoFile
import com.vk.media.player.video.ExoVideoSource2

object VideoUtils {
    @JvmStatic
    fun createVideoSource(video: VideoFile, url: String) = ExoVideoSource2(video, url)

    /** The stream address of the video (quality -1: the best there is). */
    @JvmStatic
    fun selectVideoUrl(video: VideoFile?, quality: Int): String = video?.url ?: ""
}
