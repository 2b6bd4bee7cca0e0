/*
 * Builds the Intent for CameraActivity carrying ref, event source and an optional parent story,
 * and starts it for a result through an ActivityLauncher. parentStory must be called before intent
 * or startForResult for the parent story to be included.
 */
package com.vk.cameraui.builder

import android.content.Intent
import com.vk.cameraui.CameraActivity
import com.vk.core.util.AppContextHolder
import com.vk.dto.stories.model.StoryEntry
import com.vk.navigation.ActivityLauncher

/** Opens the story camera, saying which screen and which button opened it. */
class CameraBuilder(private val ref: String, private val eventSource: String) {
    private var parentStory: StoryEntry? = null

    /** The new story replies to this one. */
    fun parentStory(story: StoryEntry) = apply { parentStory = story }

    /**
     * Without a parent story the extra is null, and CameraActivity then skips the reply sticker.
     */
    fun intent(): Intent = Intent(AppContextHolder.context, CameraActivity::class.java)
        .putExtra(CameraActivity.KEY_REF, ref)
        .putExtra(CameraActivity.KEY_EVENT_SOURCE, eventSource)
        .putExtra(CameraActivity.KEY_PARENT_STORY, parentStory?.json)

    /**
     * The new story's id comes back to the launcher under CameraActivity.KEY_STORY_ID with this
     * request code.
     */
    fun startForResult(launcher: ActivityLauncher, requestCode: Int) = launcher.startActivityForResult(intent(), requestCode)
}
