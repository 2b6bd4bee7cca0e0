/*
 * Shows one story full screen. bind stores the entry and sets the date title, then either releases
 * the player and shows the photo, or plays the video and shows its preview. The views are stacked
 * in a FrameLayout, where later children draw over earlier ones, and the public buttons are left
 * for the owner to wire up. pause and release act only on the player, which is kept across binds.
 */
package com.vk.stories.view

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.stories.model.StoryEntry
import com.vk.imageloader.view.VKImageView
import com.vk.stories.archive.items.StoryArchiveItem
import com.vk.video.player.VideoPlayer
import com.dalsaza.lite.R

/** One story on the whole screen, its date on top and a reply bar at the bottom. */
class StoryView(context: Context) : FrameLayout(context) {
    private val image = VKImageView(context)
    /**
     * Opaque white text, readable over the black background set in init.
     */
    private val title = TextView(context).apply { setTextColor(0xFFFFFFFF.toInt()) }
    val replyButton = TextView(context).apply {
        setText(R.string.story_reply)
        setTextColor(0xFFFFFFFF.toInt())
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
    }
    val storyReplyButton = TextView(context).apply {
        setText(R.string.story_reply_with_story)
        setTextColor(0xFFFFFFFF.toInt())
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
    }

    /** The video menu, on video stories. */
    val moreButton = TextView(context).apply {
        setText(R.string.story_video_more)
        setTextColor(0xFFFFFFFF.toInt())
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
    }
    /**
     * The last entry passed to bind; only bind sets it.
     */
    var story: StoryEntry? = null
        private set
    private val player = VideoPlayer("stories")

    init {
        setBackgroundColor(0xFF000000.toInt())
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START).apply {
            setMargins(Screen.dp(16), Screen.dp(16), 0, 0)
        })
        addView(replyButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // storyReplyButton shares the bottom edge with the full-width replyButton and, because it
        // is added later, draws over its end.
        addView(storyReplyButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        addView(moreButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun bind(story: StoryEntry) {
        this.story = story
        title.text = context.getString(R.string.story_viewer_title, StoryArchiveItem.dayTitle(story.date))
        moreButton.visibility = if (story.isPhoto()) GONE else VISIBLE
        // Binding a photo releases any video from a previous bind; a video is played by its id and
        // URL.
        if (story.isPhoto()) player.release() else player.play(story.getVideoId().toString(), story.getVideoUrl(), null, true)
        // The image is requested at the screen's width: the photo's own image, or the video's
        // preview.
        image.load((if (story.isPhoto()) story.photo.image else story.video?.previewImage)?.getImageByWidth(Screen.width(), true)?.url)
    }

    fun pause() = player.pause()

    /** Stops a video story. */
    fun release() = player.release()

    /** Shows or hides the reply bar (hidden while the reply dialog is up). */
    fun setBottomVisible(visible: Boolean) {
        replyButton.visibility = if (visible) VISIBLE else GONE
    }
}
