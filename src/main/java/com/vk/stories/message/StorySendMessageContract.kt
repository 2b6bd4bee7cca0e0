/*
 * Declares the parts of the story-reply dialog: the dialog interface the presenter drives, the
 * presenter that receives input events and keyboard changes, and an analytics tracker. Presenter
 * and dialog call each other, so the presenter's dialog must be assigned before any event reaches
 * it.
 */
package com.vk.stories.message

import android.view.MotionEvent
import com.vk.core.vc.KeyboardController
import com.vk.dto.stickers.StickerItem

interface StorySendMessageContract {
    interface IAnalyticsTracker {
        fun onAttach()
        fun onDetach()
        fun trackStickerSend(reason: String, reactionName: String?)
        fun reportShown()
        fun reportHidden()
    }

    interface IPresenter : KeyboardController.Listener {
        fun stickerReactionsCount(): Int
        fun onPause()
        fun onResume()
        fun onDestroy()
        fun sendSticker(stickerId: Int, stickerItem: StickerItem?, typeSend: String, refSource: String?, refSourceId: String?)
        fun onSendClick()
        fun onBackPressed()
        fun textChanged(text: CharSequence)
        fun onVoiceTouch(event: MotionEvent): Boolean
        fun onTouchDown()
        fun onSwipeLeft()
        fun setInputViews(views: StorySendMessageDialogInputViews)
    }

    interface IDialog {
        /**
         * Null or zero means no quick reactions; the presenter then skips loading stickers.
         */
        fun getFastStickersCount(): Int?
        fun hideKeyboard()
        fun setText(text: CharSequence)
        fun dismiss()
        fun getText(): CharSequence
        fun showEmptyMessageError()
        fun setSendEnabled(enabled: Boolean)
        fun setVoiceEnabled(enabled: Boolean)
        fun setCursorPosition(position: Int)
        /**
         * The presenter splits the reactions between the two rows, and the top row gets the extra
         * item.
         */
        fun showFastStickers(reactionsTop: List<StoryStickerItem>, reactionsBottom: List<StoryStickerItem>)
    }
}

/** A sticker offered as a quick reaction. */
class StoryStickerItem(val id: Int, val sticker: StickerItem?)
