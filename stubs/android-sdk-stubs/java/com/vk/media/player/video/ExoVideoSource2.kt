// Stand-in for the media player module's video source (ExoPlayer-based, not served): the video and
// the address it streams from.
package com.vk.media.player.video

import com.vk.dto.common.VideoFile

class ExoVideoSource2(val video: VideoFile, val url: String)
