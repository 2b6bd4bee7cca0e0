/*
 * Groups the camera editor's shared types: the parent story that a new story answers, carried in
 * CameraParams, and the view and presenter interfaces through which the editor parts talk. The
 * presenter side handles sticker placement and adding, background updates, readiness and Rx
 * disposables. The view side gives back its context and the current stickers.
 */
package com.vk.stories.editor.base

import android.content.Context
import android.graphics.Bitmap
import com.vk.attachpicker.stickers.ISticker
import com.vk.cameraui.entities.StoryRawData
import com.vk.dto.stories.model.StoryEntry
import com.vk.stories.clickable.StickerArranger
import io.reactivex.disposables.Disposable

interface BaseCameraEditorContract {
    /** The author of a story replied to. */
    class StoryOwner(val authorName: String, val authorAvatarUrl: String)

    /** The story a new story replies to. */
    class ParentStory(private val entry: StoryEntry, private val owner: StoryOwner, private val memory: Boolean) {
        fun getStoryEntry() = entry
        fun getStoryOwner() = owner
        fun isMemory() = memory
    }

    /**
     * getParentStory is null when the new story answers no story.
     */
    class CameraParams(private val parentStory: ParentStory?) {
        fun getParentStory() = parentStory
    }

    interface CameraEditorView {
        fun setBackgroundImageColor(color: Int)
        fun getStickers(): List<ISticker>
        fun getContext(): Context
        fun setMusicHintVisible(visible: Boolean)
    }

    interface CameraEditorPresenter {
        fun getCameraParams(): CameraParams
        fun getCurrentRawData(): StoryRawData?
        fun updateBackground(rawData: StoryRawData?, bitmap: Bitmap)
        fun addDisposable(disposable: Disposable)
        fun placeSticker(sticker: ISticker, arranger: StickerArranger)
        fun setContentReady(ready: Boolean)
        fun setSaveToDeviceEnabled(enabled: Boolean)
        fun addSticker(sticker: ISticker)
    }
}
