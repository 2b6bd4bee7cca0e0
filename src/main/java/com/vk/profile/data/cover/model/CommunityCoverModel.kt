/*
 * Drives a community's live cover. Each story entry becomes a video item when it is not a photo
 * and has a video, otherwise an image item, and the model tracks which index is playing. next()
 * resets the current item, moves the index on with wraparound and asks the bound pager to show the
 * new item; an item's retry calls next() only while that item is active. Full-screen state sets
 * the volume of every item, and the screen-off receiver, once registered, pauses the pager.
 */
package com.vk.profile.data.cover.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.vk.dto.stories.model.StoryEntry
import com.vk.profile.ui.cover.CoverViewItem
import com.vk.profile.ui.cover.CoverViewPager
import java.lang.ref.WeakReference

/**
 * A community's live cover: its items in order, the one playing now and the pager showing it.
 * An item that has run its time moves the cover on to the next (round).
 */
class CommunityCoverModel(entries: List<StoryEntry>) {
    /** One item of the cover; state 0 loading, 1 error, 2 ready. */
    abstract class CoverItemBase(val entry: StoryEntry, val model: CommunityCoverModel) {
        var retryAction: (() -> Unit)? = null
        var viewRef: WeakReference<CoverViewItem>? = null
        val trackingKey get() = "cover_${entry.id}"
        private var state = 0
        open val duration: Int get() = 0
        open val type: String get() = ""

        fun state() = state

        fun state(state: Int) {
            this.state = state
        }

        /**
         * Found by searching the model's list on each call; -1 when the item is not in it, and
         * then isActive is false.
         */
        fun position() = model.items.indexOf(this)

        fun isActive() = model.currentPosition == position()

        open fun getProgress() = 0f
        open fun setProgress(progress: Float) {}
        open fun bind(view: CoverViewItem) {}

        open fun attachView(view: CoverViewItem) {
            viewRef = WeakReference(view)
        }

        open fun onAttach(view: CoverViewItem) {}
        open fun onDetach() {}
        open fun play() {}
        open fun pause() {}
        open fun reset() {}
        open fun release() {}
        open fun setVolume(volume: Float) {}
        open fun cancelPreload() {}
    }

    /** Conditions (by id) that all must hold for a view to play. */
    class Validators {
        private val valid = HashMap<Int, Boolean>()

        fun setValid(id: Int, isValid: Boolean) {
            valid[id] = isValid
        }

        /**
         * True while no id has been set, since all on an empty collection is true; setting the
         * same id again replaces its old value.
         */
        fun isValid() = valid.values.all { it }
    }

    /** Starts loading videos ahead of their turn. */
    inner class Preloader {
        private val started = HashSet<String>()

        fun preload(url: String) {
            started.add(url)
        }

        fun preloadNext() {
            // Takes the index after the current one, wrapping to 0 at the end; e.g. 3 items at
            // position 2 preload item 0. maxOf keeps the modulo from dividing by zero on an empty
            // list, where getOrNull then returns null and nothing is preloaded.
            items.getOrNull((currentPosition + 1) % maxOf(1, items.size))?.entry?.getVideoUrl()?.let { preload(it) }
        }

        fun cancel(url: String) {
            started.remove(url)
        }
    }

    interface ActionListener {
        fun onAction(action: Int, success: Boolean)
    }

    val items: List<CoverItemBase> = entries.map {
        // A non-photo entry without a video falls back to an image item.
        if (!it.isPhoto() && it.video != null) VideoCoverItem(it, this) else ImageCoverItem(it, this)
    }
    var currentPosition = 0
        private set
    var currentView: CoverViewItem? = null
    var pager: CoverViewPager? = null
    var volume = 0f
    val preloader = Preloader()
    var actionListener: ActionListener = object : ActionListener {
        override fun onAction(action: Int, success: Boolean) {}
    }
    val fullScreenValidators = Validators()
    val previewValidators = Validators()
    var isFullScreenShown = false
        private set
    private val screenOff = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            pager?.pause()
        }
    }

    init {
        // A retry that fires while another item is current does nothing, so an old failure cannot
        // push the cover ahead.
        items.forEach { item -> item.retryAction = { if (item.isActive()) next() } }
    }

    /**
     * A single item in preview has nothing to advance to, so progress shows only with several
     * items or in full screen.
     */
    fun isProgressEnabled() = items.size > 1 || isFullScreenShown

    fun isVideoForced() = isFullScreenShown

    /** Plays the next item on the current pager. */
    fun next() {
        // With zero or one item there is nothing to move to; this also keeps
        // items[currentPosition] from running on an empty list.
        if (items.size < 2) return
        items[currentPosition].reset()
        currentPosition = (currentPosition + 1) % items.size
        pager?.showCurrent()
    }

    fun setFullScreenShown(shown: Boolean) {
        isFullScreenShown = shown
        volume = if (shown) 1f else 0f
        items.forEach { it.setVolume(volume) }
    }

    fun prepareFullScreen() {
        items[currentPosition].pause()
    }

    /** Playback stops when the screen goes off while the cover is open. */
    fun register(context: Context) = context.registerReceiver(screenOff, IntentFilter(Intent.ACTION_SCREEN_OFF))

    fun unregister(context: Context) = context.unregisterReceiver(screenOff)

    /** Shows the current item on the pager; paused, it does not play there. */
    fun bindPager(pager: CoverViewPager, paused: Boolean) {
        pager.setOrUpdateModel(this)
        if (paused) pager.pause()
    }

    /** Makes the pager the one playing the cover. */
    fun syncPager(pager: CoverViewPager) {
        this.pager = pager
        pager.setOrUpdateModel(this)
    }

    fun release() = items.forEach { it.release() }
}
