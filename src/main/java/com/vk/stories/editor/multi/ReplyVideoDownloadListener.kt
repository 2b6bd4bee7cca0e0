/*
 * Forwards video cache download events to a reply video sticker, always posting them to the UI
 * thread. Progress switches the sticker to a determinate percent bar. Completion hides loading
 * through the delegate and lets the video play past its first frame.
 */
package com.vk.stories.editor.multi

import com.vk.attachpicker.stickers.VideoViewSticker
import com.vk.attachpicker.stickers.reply.ReplyVideoViewSticker
import com.vk.core.util.ThreadUtils
import com.vk.mediastore.cache.VideoCache
import kotlin.math.roundToInt

class ReplyVideoDownloadListener(
    private val sticker: ReplyVideoViewSticker,
    private val delegate: CameraReplyDelegate,
    hasMusic: Boolean) : VideoCache.DownloadListener {

  override fun onProgress(progress: Float) = ThreadUtils.runOnUiThread(Runnable {
    sticker.setDeterminateProgress(true)
    // A fraction is scaled and rounded, so 0.456 becomes 46.
    sticker.setProgress((progress * 100).roundToInt())
  })

  override fun onDownloaded(url: String, filePath: String) = ThreadUtils.runOnUiThread(Runnable {
    delegate.hideLoading(sticker)
    (sticker as VideoViewSticker).setShowOnlyFirstFrame(false)
  })
}
