/*
 * Every send path builds a MessagesSend to the story's owner with the story attached and goes
 * through send(), which allows one request at a time and dismisses the dialog on success. Quick
 * reactions load once, after the first onResume. Voice is recorded to a cache file between touch
 * down and touch up. Subscriptions and the recorder are torn down in onDestroy, and dialog must be
 * set before any event, since every path calls it.
 */
package com.vk.stories.message

import android.Manifest
import android.app.Dialog
import android.media.MediaRecorder
import android.view.MotionEvent
import com.vk.api.messages.MessagesSend
import com.vk.api.stickers.StickersGet
import com.vk.core.util.ThreadUtils
import com.vk.core.util.ToastUtils
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stories.model.StoryEntry
import com.vk.permission.PermissionHelper
import com.vk.stories.analytics.StoryViewAnalyticsParams
import com.dalsaza.lite.R
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * Quick reply to a story: sends the typed text, a sticker or a held voice recording as a message to
 * the story's owner with the story attached; offers the first stickers as quick reactions.
 */
class StorySendMessagePresenter(private val story: StoryEntry, ref: String) : StorySendMessageContract.IPresenter {
    lateinit var dialog: StorySendMessageContract.IDialog
    private val tracker = StorySendMessageAnalyticsTracker().apply { setAnalyticsParams(StoryViewAnalyticsParams(story.ownerId, story.id, ref)) }
    private val disposables = CompositeDisposable()
    /**
     * Set before posting, so repeated onResume calls schedule the reactions only once.
     */
    private var reactionsShown = false
    /**
     * True while a send request is in flight; both the success handler and the error handler reset
     * it.
     */
    private var sending = false
    /**
     * Non-null only while a hold is recording into the file held in recording.
     */
    private var recorder: MediaRecorder? = null
    private var recording: File? = null

    override fun stickerReactionsCount() = REACTIONS

    /** The dialog resumes its presenter while it is being built; the reactions come after. */
    override fun onResume() {
        if (reactionsShown) return
        reactionsShown = true
        ThreadUtils.postToMainThread(Runnable { showReactions() })
    }

    private fun showReactions() {
        tracker.onAttach()
        tracker.reportShown()
        // The tracker reports the dialog as shown even when no reactions are requested.
        val count = dialog.getFastStickersCount() ?: 0
        if (count <= 0) return
        disposables.add(StickersGet().toObservable().subscribe({ stickers ->
            val reactions = stickers.take(count).map { StoryStickerItem(it.id, it) }
            // The top row gets the larger half: 8 reactions split 4 and 4, and 5 split 3 and 2; a
            // failed load shows nothing.
            dialog.showFastStickers(reactions.take((reactions.size + 1) / 2), reactions.drop((reactions.size + 1) / 2))
        }, { }))
    }

    override fun onPause() {}

    override fun onKeyboardClosed() {}

    override fun onKeyboardHeightChanged(height: Int) {}

    override fun onDestroy() {
        // Drops any unsent recording and frees the recorder before the subscriptions are cleared.
        stopRecording(false)
        disposables.clear()
        tracker.reportHidden()
        tracker.onDetach()
    }

    override fun sendSticker(stickerId: Int, stickerItem: StickerItem?, typeSend: String, refSource: String?, refSourceId: String?) {
        tracker.trackStickerSend(typeSend, stickerItem?.name)
        send(MessagesSend(story.ownerId).story(story).sticker(stickerId))
    }

    override fun onSendClick() {
        // Whitespace-only text trims to empty and shows the error instead of sending.
        val text = dialog.getText().toString().trim()
        if (text.isEmpty()) {
            dialog.showEmptyMessageError()
            return
        }
        send(MessagesSend(story.ownerId).story(story).text(text))
    }

    private fun send(request: MessagesSend) {
        // A second send while one is pending is dropped, not queued, whether it is text, a sticker
        // or voice.
        if (sending) return
        sending = true
        dialog.setSendEnabled(false)
        disposables.add(request.toObservable().subscribe({
            sending = false
            ToastUtils.showToast(R.string.story_reply_sent)
            dialog.hideKeyboard()
            dialog.dismiss()
        }, {
            sending = false
            // On failure the button comes back so the user can retry; the dialog stays open.
            dialog.setSendEnabled(true)
            ToastUtils.showToast(R.string.vk_common_network_error)
        }))
    }

    override fun onBackPressed() = dialog.dismiss()

    /**
     * Any non-empty text, spaces included, enables the button; onSendClick still rejects blank
     * text.
     */
    override fun textChanged(text: CharSequence) = dialog.setSendEnabled(text.isNotEmpty())

    /** Holding the voice button records a voice message; releasing sends it, a cancelled touch drops it. */
    override fun onVoiceTouch(event: MotionEvent): Boolean {
        // Moves and other actions are ignored; every event is reported as handled.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startRecording()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecording(event.actionMasked == MotionEvent.ACTION_UP)
        }
        return true
    }

    /** Without the microphone permission a hold asks for it; the next hold records. */
    private fun startRecording() {
        // Requires the dialog implementation to be an Android Dialog; the cast throws otherwise.
        val context = (dialog as Dialog).context
        // No recorder is created in this case, so the matching up or cancel finds none and
        // stopRecording returns.
        if (!PermissionHelper.hasPermissions(context, MICROPHONE)) return PermissionHelper.requestPermissions(context, MICROPHONE, 0, 0, {})
        val file = File.createTempFile("voice_", ".m4a", context.cacheDir).also { recording = it }
        // MediaRecorder wants the source before the output format, the encoder and output file
        // after the format, then prepare before start; another order throws IllegalStateException.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            prepare()
            start()
        }
    }

    private fun stopRecording(send: Boolean) {
        val recorder = recorder ?: return
        val file = recording!!
        // Cleared before stopping, so a repeated call, such as onDestroy after an up, returns at
        // once.
        this.recorder = null
        // A hold too short to record anything fails to stop; nothing is sent then.
        val recorded = runCatching { recorder.stop() }.isSuccess
        recorder.release()
        // The whole file is read into memory here; the file is deleted afterwards in every case,
        // whether it was sent or not.
        if (send && recorded) send(MessagesSend(story.ownerId).story(story).voice(file.readBytes()))
        file.delete()
    }

    override fun onTouchDown() = dialog.hideKeyboard()

    override fun onSwipeLeft() = dialog.dismiss()

    override fun setInputViews(views: StorySendMessageDialogInputViews) {
        // Enables the voice button on a later pass of the main thread.
        ThreadUtils.postToMainThread(Runnable { dialog.setVoiceEnabled(true) })
    }

    companion object {
        private const val REACTIONS = 8
        private val MICROPHONE = arrayOf(Manifest.permission.RECORD_AUDIO)
    }
}
