/*
 * Shows a story entry as a still cover image for a fixed six seconds, timed by an elapsed-time
 * counter instead of a player. bind chooses the source: only the preview URL when no photo URL
 * remains, otherwise the photo through loadImage, with the preview loaded first when there is one.
 * For photo entries the load callback moves the item from state 0 to state 2 and starts playback
 * if this item's view is still the model's current view. play starts the counter only in state 2
 * and reports the outcome to the model's action listener, and getProgress turns elapsed time into
 * a 0–1 fraction.
 */
package com.vk.profile.data.cover.model

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.vk.core.util.ElapsedTimeCounter
import com.vk.core.util.Screen
import com.vk.dto.stories.model.StoryEntry
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.OnLoadCallback
import com.vk.imageloader.processors.StoryPreviewPostProcessor
import com.vk.profile.ui.cover.CoverViewItem

class ImageCoverItem(entry: StoryEntry, model: CommunityCoverModel) : CommunityCoverModel.CoverItemBase(entry, model) {
    /**
     * Holds the preview URL, which loadImage passes as the first of two URIs ahead of the photo.
     */
    private val videoUrl: String? = entry.getPreviewUrl(false)
    /**
     * Sized to the display width; it is a var because bind clears it for preview-only entries.
     */
    private var photoUrl: String? = entry.getImageUrl(Screen.getDisplayWidth())
    private val elapsedTimer = ElapsedTimeCounter()
    private val durationMs = 6000L
    private val postprocessor = StoryPreviewPostProcessor.DEFAULT
    /**
     * Set only by the photo load callback. initView reloads the image on a new view only after it
     * is set.
     */
    var loaded = false
    override val duration: Int
        get() = (durationMs / 1000).toInt()
    override val type: String
        get() = "photo"

    override fun getProgress(): Float {
        // For example, 3000 ms elapsed gives 0.5, while 6600 ms gives 1.1, which is clamped to 1
        // and fires retryAction; each later call fires it again.
        var result = elapsedTimer.getElapsed() / durationMs.toFloat()
        if (result > 1) {
            retryAction?.invoke()
            result = 1f
        }
        return result
    }

    override fun setProgress(progress: Float) {
        // When the model disables progress, both the item's own view and the pager's current view
        // show 0.
        val value = if (model.isProgressEnabled()) progress else 0f
        viewRef?.get()?.setProgress(value)
        model.pager?.currentViewItem?.setProgress(value)
    }

    private fun initView(view: CoverViewItem) {
        val textureView = view.videoTextureView
        textureView.setVisibility(View.GONE)
        view.setProgress(if (model.isProgressEnabled()) getProgress() else 0f)
        if (loaded) {
            loadImage(view)
        }
        // Retry clears the image, restores state 2 and rebinds, which runs initView again and
        // installs a fresh load callback.
        view.setOnRetry {
            view.imageView.clear()
            state(2)
            bind(view)
        }
    }

    private fun loadImage(view: CoverViewItem) {
        // With a preview, it is loaded with the preview postprocessor as the first URI and the
        // photo as the second. Otherwise the photo loads alone with no postprocessor.
        if (!TextUtils.isEmpty(videoUrl)) {
            view.imageView.setPostprocessors(postprocessor, null)
            view.imageView.load(Uri.parse(videoUrl), ImageScreenSize.BIG,
                    Uri.parse(photoUrl), ImageScreenSize.BIG)
        } else {
            view.imageView.setPostprocessor(null)
            view.imageView.load(photoUrl, ImageScreenSize.BIG)
        }
    }

    override fun bind(view: CoverViewItem) {
        initView(view)
        // Dropping the photo URL sends preview-only entries into the first branch below.
        if (entry.isPreviewOnly()) {
            photoUrl = null
        }
        // State 2 is the default. Photo entries drop to state 0 until their load callback reports.
        state(2)
        if (!TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(photoUrl)) {
            view.imageView.setOnLoadCallback(null)
            view.imageView.setPostprocessor(postprocessor)
            view.imageView.load(videoUrl, ImageScreenSize.BIG)
        } else if (!TextUtils.isEmpty(photoUrl)) {
            if (entry.isPhoto()) {
                // While in state 0, play() reports false, so playback waits for onSuccess to call
                // play itself.
                state(0)
                view.imageView.setOnLoadCallback(object : OnLoadCallback {
                    override fun onSuccess(width: Int, height: Int) {
                        state(2)
                        loaded = true
                        val currentCover = model.currentView
                        if (currentCover != null && currentCover == viewRef?.get()) {
                            play()
                        }
                    }

                    override fun onFailure() {
                        state(1)
                        view.setHasError(true)
                    }
                })
            } else {
                view.imageView.setOnLoadCallback(null)
            }
            loadImage(view)
        } else {
            view.imageView.clear()
        }
    }

    override fun reset() {
        super.reset()
        // Pausing before resetting leaves the counter stopped at zero, and setProgress(0f) pushes
        // that value to the views.
        elapsedTimer.pause()
        elapsedTimer.reset()
        setProgress(0f)
    }

    override fun attachView(view: CoverViewItem) {
        super.attachView(view)
        initView(view)
    }

    override fun pause() {
        super.pause()
        elapsedTimer.pause()
    }

    override fun play() {
        // The next item is preloaded even when this one cannot start yet.
        model.preloader.preloadNext()
        if (state() == 2) {
            super.play()
            elapsedTimer.start()
            model.actionListener.onAction(3, true)
        } else {
            model.actionListener.onAction(3, false)
        }
    }

}
