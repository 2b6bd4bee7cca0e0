// Stand-in for the media player module's factory: makes the stand-in player for a source.
package com.vk.media.player

import com.vk.media.player.video.ExoVideoSource2

object PlayerFactory {
    @JvmStatic
    fun create(source: ExoVideoSource2) = ExoPlayerBase()
}
