/*
 * A full-screen dialog around one StoryView, rebound whenever position moves; each bind also asks
 * the callback to scroll its list to that story. The buttons open the quick reply dialog, start a
 * camera reply for a result, or show a sheet that pauses playback through onDialogShown. show
 * applies the orientation and window animation before the window appears, and dismiss releases the
 * StoryView first.
 */
package com.vk.stories

import android.app.Activity
import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.vk.dto.stories.model.StoryEntry
import com.vk.cameraui.builder.CameraBuilder
import com.vk.navigation.ActivityLauncherFactory
import com.vk.navigation.ModalDialogCallback
import com.vk.video.c.VideoAlbumsSheet
import com.vk.stories.message.StorySendMessageDialog
import com.vk.stories.message.StorySendMessagePresenter
import com.vk.stories.view.StoryView

/**
 * The story viewer: the given stories one at a time on the whole screen, from the one with the
 * given id; a tap on the right or left half goes to the next or previous one, past the last it
 * closes. The reply bar opens the quick reply dialog for the story shown.
 */
class StoryViewDialog(
    private val activity: Activity,
    private val stories: List<StoryEntry>,
    storyId: String,
    private val callback: StoryViewCallback?,
    val sourceType: StoriesController.SourceType,
    val ref: String
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), ModalDialogCallback {

    interface StoryViewCallback {
        fun scrollToStory(id: String?)
        fun findStoryView(id: String?): View?
    }

    enum class InOutAnimation { RectToFullScreen, Fade }

    interface OrientationProvider {
        fun getOrientation(): Int
    }

    val storyView = StoryView(activity)
    /**
     * An id that is not in the list gives index -1, which is clamped to the first story.
     */
    private var position = stories.indexOfFirst { it.id.toString() == storyId }.coerceAtLeast(0)
    private var animation = InOutAnimation.Fade
    private var orientationProvider: OrientationProvider? = null

    init {
        setContentView(storyView)
        storyView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // A tap exactly on the middle goes back: with width 1080, x 540 is not greater
                // than 540.
                if (event.x > v.width / 2) go(position + 1) else go(position - 1)
                v.performClick()
            }
            // Every event is consumed, and only ACTION_UP acts.
            true
        }
        storyView.replyButton.setOnClickListener {
            val story = storyView.story ?: return@setOnClickListener
            val presenter = StorySendMessagePresenter(story, ref)
            // The presenter and the dialog refer to each other, so the presenter is given the
            // dialog after the dialog is built.
            StorySendMessageDialog(context, presenter, storyView).also { presenter.dialog = it }.show()
        }
        storyView.storyReplyButton.setOnClickListener {
            val story = storyView.story ?: return@setOnClickListener
            // The result comes back to the activity under REQUEST_STORY_REPLY.
            CameraBuilder(ref, "story_reply").parentStory(story).startForResult(ActivityLauncherFactory.from(activity), REQUEST_STORY_REPLY)
        }
        storyView.moreButton.setOnClickListener {
            (activity as? FragmentActivity)?.let { VideoAlbumsSheet.show(it, this) }
        }
        showStory()
    }

    /** The video waits while a sheet is over it. */
    override fun onDialogShown(tag: String) = storyView.pause()

    override fun onDialogDismissed(tag: String) {}

    fun setInOutAnimation(animation: InOutAnimation) {
        this.animation = animation
    }

    fun setOrientationProvider(provider: OrientationProvider) {
        orientationProvider = provider
    }

    override fun show() {
        // The orientation is requested before super.show, so the dialog opens in it.
        orientationProvider?.let { activity.requestedOrientation = it.getOrientation() }
        // The story's cell is where the viewer grows from and shrinks back to.
        callback?.findStoryView(storyView.story?.id?.toString())
        // RectToFullScreen uses the dialog window animation and Fade uses the toast one; this has
        // to be set before super.show.
        window?.setWindowAnimations(if (animation == InOutAnimation.RectToFullScreen) android.R.style.Animation_Dialog else android.R.style.Animation_Toast)
        super.show()
    }

    override fun dismiss() {
        storyView.release()
        super.dismiss()
    }

    private fun go(newPosition: Int) {
        // Going back from the first story stays put and only moving past the last one closes. With
        // 3 stories, -1 is ignored and 3 dismisses.
        if (newPosition !in stories.indices) {
            if (newPosition >= stories.size) dismiss()
            return
        }
        position = newPosition
        showStory()
    }

    private fun showStory() {
        // An empty list binds nothing.
        val story = stories.getOrNull(position) ?: return
        storyView.bind(story)
        callback?.scrollToStory(story.id.toString())
    }

    companion object {
        const val REQUEST_STORY_REPLY = 229
    }
}
