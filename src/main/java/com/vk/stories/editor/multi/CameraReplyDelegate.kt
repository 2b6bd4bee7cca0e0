/*
 * Builds a reply sticker from the parent story the camera editor was opened for, and a blurred
 * editor background from that story's image. The story's entry and owner are read once; bind does
 * nothing if either is missing or the entry has no image. Photo entries get an image sticker.
 * Video entries get a video sticker, and also get music handling when they have a music sticker.
 * Bind sets presenter content to not ready, and hideLoading sets it ready again: after the photo
 * bitmap arrives, or when ReplyVideoDownloadListener reports the download finished.
 */
package com.vk.stories.editor.multi

import android.graphics.Bitmap
import android.net.Uri
import com.vk.attachpicker.stickers.VideoViewSticker
import com.vk.attachpicker.stickers.reply.ReplyImageViewSticker
import com.vk.attachpicker.stickers.reply.ReplySticker
import com.vk.attachpicker.stickers.reply.ReplyVideoViewSticker
import com.vk.cameraui.entities.StoryRawData
import com.vk.core.util.AppContextHolder
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.core.util.ThreadUtils
import com.vk.core.util.getColorCompat
import com.vk.dto.common.Image
import com.vk.imageloader.VKImageLoader
import com.vk.stories.clickable.defaultStickerArranger
import com.vk.stories.clickable.models.time.StoryTimeHolder
import com.vk.stories.clickable.models.time.TimeStickerInfo
import com.vk.stories.clickable.stickers.StoryMusicSticker
import com.vk.stories.clickable.stickers.StoryTimerSticker
import com.vk.stories.editor.base.BaseCameraEditorContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class CameraReplyDelegate(
    private val view: BaseCameraEditorContract.CameraEditorView,
    private val presenter: BaseCameraEditorContract.CameraEditorPresenter,
    private val layers: LayersProvider) {

  /**
   * Read once at construction, so bind and findImage never see a later change to the parent story
   * in the camera params.
   */
  private val entry = presenter.getCameraParams().getParentStory()?.getStoryEntry()
  private val owner = presenter.getCameraParams().getParentStory()?.getStoryOwner()

  private fun applyBitmap(bitmap: Bitmap) {
    // Returns early without current raw data; the background is updated only when a blurred bitmap
    // is produced.
    layers.createBlurredBackground(presenter.getCurrentRawData() ?: return, bitmap)?.let { blurBgBitmap ->
      presenter.updateBackground(presenter.getCurrentRawData(), blurBgBitmap)
      presenter.getCurrentRawData()?.setBackgroundBitmap(blurBgBitmap)
    }
  }

  private fun loadImage(url: String, consumer: (Bitmap) -> Unit) {
    if (VKImageLoader.isInCache(url)) {
      // A cache hit that yields null still falls back to a network load.
      VKImageLoader.getFromCache(url)?.let { consumer(it) } ?: loadImageFromUrl(url, consumer)
    } else {
      loadImageFromUrl(url, consumer)
    }
  }

  private fun loadImageFromUrl(url: String, consumer: (Bitmap) -> Unit) {
    val ctx = AppContextHolder.context
    view.setBackgroundImageColor(ctx.getColorCompat(R.color.stories_white))
    // The bitmap is loaded on the io scheduler and handed to the consumer on the main thread. The
    // subscription is registered with the presenter, and on error it is only logged and the
    // consumer is never called.
    presenter.addDisposable(VKImageLoader.loadBitmap(Uri.parse(url))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ consumer(it) }, RxUtil.logErrorConsumer()))
  }

  private fun addMemoriesTimer() {
    // Falls back to the current time when the parent entry or its date is missing.
    val time = presenter.getCameraParams().getParentStory()?.getStoryEntry()?.date ?: System.currentTimeMillis()
    val holderTime: StoryTimeHolder = StoryTimeHolder.fromTime(time)
    val title = AppContextHolder.context.getString(R.string.story_memory).toUpperCase(Locale.US)
    presenter.placeSticker(StoryTimerSticker(TimeStickerInfo(false, holderTime, "memories", title)), defaultStickerArranger())
  }

  // Prefers a size that is already cached, searching from the end of the list
  private fun findImageUrl(): String? {
    findImage()?.getImageSizes()?.reversed()?.firstOrNull { VKImageLoader.isInCache(it.url) }?.url?.let { return it }
    // Falls back to the first size, cached or not.
    findImage()?.getImageAt(0)?.let { return it.url }
    return null
  }

  private fun findImage(): Image? {
    entry?.let {
      return if (it.isPhoto()) {
        it.photo.image
      } else {
        // The preview image is used only when a first-frame image exists and is empty; a null
        // first frame is returned as null.
        it.video?.let { file -> if (file.firstFrameImage?.isEmpty() == true) file.previewImage else file.firstFrameImage }
      }
    }
    return null
  }

  fun copyReplySticker(): ReplySticker? {
    // Only the first ReplySticker on the view is copied; returns null when there is none.
    val sticker = view.getStickers().firstOrNull { it is ReplySticker } ?: return null
    return (sticker.copy() as ReplySticker).apply {
      setLoadingVisible(false)
      if (this is VideoViewSticker) {
        play()
        setMute(true)
      }
    }
  }

  fun bind(rawData: StoryRawData) {
    val entry = entry ?: return
    val owner = owner ?: return
    val mainImage = findImage() ?: return

    presenter.setContentReady(false)

    // The url feeds the blurred background, while rectImage, sized to the screen width, fills the
    // sticker.
    val url = findImageUrl() ?: return
    val rectImage = mainImage.getImageByWidth(Screen.width(), true) ?: return
    val name = owner.authorName
    // Memory stories get a borderless sticker plus a memories timer sticker.
    val borderless = presenter.getCameraParams().getParentStory()?.isMemory() ?: false

    val sticker: ReplySticker = if (entry.isPhoto()) {
      ReplyImageViewSticker(view.getContext(), rectImage, name, withBorder = !borderless).also { replySticker ->
        loadImage(url, { applyBitmap(it) })
        loadImage(rectImage.url, { replySticker.setImageBitmap(it); hideLoading(replySticker) })
      }
    } else {
      val file = entry.video ?: return
      val videoFile = VideoViewSticker.VideoData(entry.getVideoUrl(), entry.getVideoPreviewUrl(), entry.getVideoId(), file.width, file.height, entry.musicInVideo)

      val hasMusic = entry.clickableStickers?.hasMusic() ?: false
      if (hasMusic) {
        if (entry.musicInVideo) {
          // The hint shows after 200 ms and hides at 4600 ms, so it stays visible for 4400 ms.
          ThreadUtils.runOnUiThreadDelayed(Runnable { view.setMusicHintVisible(true) }, 200)
          ThreadUtils.runOnUiThreadDelayed(Runnable { view.setMusicHintVisible(false) }, 200 + 4400)
        } else {
          // Music kept outside the video disables saving to the device and is added as a separate
          // music sticker.
          presenter.setSaveToDeviceEnabled(false)
          entry.getClickableMusic()?.getTrack()?.let { presenter.addSticker(StoryMusicSticker(it)) }
        }
      }

      val videoSticker = ReplyVideoViewSticker(view.getContext(), videoFile, name, withBorder = !borderless)
      videoSticker.setLoadingVisible(true)
      videoSticker.setDeterminateProgress(false)
      videoSticker.setDownloadListener(ReplyVideoDownloadListener(videoSticker, this, hasMusic))
      videoSticker.setHasMusic(hasMusic)
      videoSticker.play()
      // Both loads set the preview, so whichever bitmap arrives last is the one shown.
      loadImage(url, { applyBitmap(it); videoSticker.setPreviewBitmap(it) })
      loadImage(rectImage.url, { videoSticker.setPreviewBitmap(it) })
      videoSticker
    }

    loadImage(owner.authorAvatarUrl, { sticker.setAvatarBitmap(it) })

    // For restored raw data the sticker is built and its images load, but it is not added.
    if (!rawData.isRestored()) {
      presenter.addSticker(sticker)
    }

    if (borderless) {
      addMemoriesTimer()
    }
  }

  /**
   * Called after the photo bitmap loads and from the video download listener.
   */
  internal fun hideLoading(sticker: ReplySticker) {
    sticker.setLoadingVisible(false)
    presenter.setContentReady(true)
  }

  fun prepareBackground() {
    findImageUrl()?.let { loadImage(it, { applyBitmap(it) }) }
  }

}
