/*
 * Builds the quick-reply dialog for a story. It inflates the layout, wires the text field and the
 * send, voice, sticker and swipe controls, and passes these actions to the presenter. The
 * presenter calls back through the IDialog methods to change the text, cursor, send and voice
 * state, and to show fast stickers. Construction hides the story's bottom bar, registers the
 * presenter with KeyboardController, gives it the input views and resumes it. dismiss destroys the
 * presenter, releases the keyboard delegate and shows the bar again after 200 ms. The sticker
 * keyboard delegate exists only when the stickers keyboard is enabled, so every call on it is
 * null-safe.
 */
package com.vk.stories.message

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vk.attachpicker.widget.BackPressEditText
import com.vk.attachpicker.widget.EmptyLineTextWatcher
import com.vk.core.extensions.animate
import com.vk.core.util.AnimationUtils
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.core.vc.KeyboardController
import com.vk.core.widget.OnSwipeTouchListener
import com.vk.core.widget.OnTouchDownListener
import com.vk.dto.stickers.StickerItem
import com.vk.emoji.Emoji
import com.vk.extensions.runOnLayout
import com.vk.extensions.setOnClick
import com.vk.extensions.show
import com.vk.imageloader.view.VKImageView
import com.vk.stories.StoriesController
import com.vk.stories.view.StoryView
import com.dalsaza.lite.R

/**
 * Dialog used for quick reply to story
 */
class StorySendMessageDialog(context: Context, presenter: StorySendMessageContract.IPresenter?, private val storyView: StoryView) :
    Dialog(context, if (Screen.isTablet(context)) R.style.StorySendMessageDialog_Tablet else R.style.StorySendMessageDialog),
    StorySendMessageContract.IDialog , View.OnClickListener, StorySendMessageKeyboardDelegate.Listener {

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.story_send_message_dialog, null)
    private val editText: BackPressEditText = rootView.findViewById(R.id.et_send_message)
    private val sendButton: View = rootView.findViewById(R.id.iv_send)
    private val voiceButton: View = rootView.findViewById(R.id.story_reply_voice)
    private val stickersButton: ImageView = rootView.findViewById(R.id.stickers_keyboard)
    private val fastStickersLayout: View = rootView.findViewById(R.id.fast_stickers_layout)
    private val stickersFirstRow: LinearLayout = rootView.findViewById(R.id.stickers_first_row)
    private val stickersSecondRow: LinearLayout = rootView.findViewById(R.id.stickers_second_row)
    private val emoji = Emoji.instance()

    private val inputViews = StorySendMessageDialogInputViews(editText, stickersButton, fastStickersLayout, sendButton, voiceButton)
    private var keyboardDelegate: StorySendMessageKeyboardDelegate? = null
    var presenter: StorySendMessageContract.IPresenter? = presenter
        private set

    private fun addFastStickersViews(layout: LinearLayout, list: List<StoryStickerItem>) {
        // Row width minus paddings and 18dp gaps, split evenly between the stickers
        val itemSize = ((Screen.width() - fastStickersLayout.paddingStart - fastStickersLayout.paddingEnd - (list.size - 1) * Screen.dp(18)).toFloat() / list.size).toInt()
        // For example, a 1080 px screen with 48 px paddings on each side, four stickers and 54 px
        // gaps gives (1080 - 96 - 162) / 4 = 205 px per square view.
        val viewMaker = { item: StoryStickerItem ->
            VKImageView(context).apply {
                minimumHeight = itemSize
                load(item.sticker?.url)
                // Fast-sticker taps send with the reason "fast_reactions", which trackStickerSend
                // recognises, and with no ref source.
                setOnClickListener { sendSticker(item.id, item.sticker, "fast_reactions", null, null) }
            }
        }
        val params = { LinearLayout.LayoutParams(itemSize, itemSize) }
        // Each call appends views without clearing the row first.
        list.forEach { layout.addView(viewMaker.invoke(it), params()) }
    }


    override fun getFastStickersCount(): Int? {
        // A missing presenter or a count of zero or less gives 0. Otherwise the presenter is asked
        // a second time and that value is returned.
        return if ((presenter?.stickerReactionsCount() ?: 0) <= 0) 0
        else presenter?.stickerReactionsCount()
    }

    fun onPause() {
        presenter?.onPause()
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(editText)
    }

    override fun setText(text: CharSequence) {
        editText.setText(text)
    }

    override fun dismiss() {
        // The bar is shown 200 ms after dismissal starts, through a post on storyView rather than
        // on the dialog.
        storyView.postDelayed({
            storyView.setBottomVisible(true)
        },200)
        presenter?.onDestroy()
        keyboardDelegate?.release()
        super.dismiss()
    }

    override fun sendSticker(
        stickerId: Int,
        stickerItem: StickerItem?,
        typeSend: String,
        refSource: String?,
        refSourceId: String?
    ) {
        presenter?.sendSticker(
            stickerId,
            stickerItem,
            typeSend,
            refSource,
            refSourceId
        )
    }

    override fun getText(): CharSequence {
        return editText.text
    }

    override fun showEmptyMessageError() {
        ToastUtils.showToast(R.string.story_reply_empty)
    }

    override fun setSendEnabled(enabled: Boolean) {
        sendButton.isEnabled = enabled
        // A disabled send button is dimmed to 0.4 alpha, which matches the initial state set in
        // init.
        sendButton.alpha = if (enabled) 1f else 0.4f
    }

    override fun setVoiceEnabled(enabled: Boolean) {
        voiceButton.isEnabled = enabled
    }

    fun showKeyboard() {
        KeyboardUtils.showKeyboard(editText)
    }

    override fun setCursorPosition(position: Int) {
        editText.setSelection(position)
    }

    override fun showFastStickers(reactionsTop: List<StoryStickerItem>, reactionsBottom: List<StoryStickerItem>) {
        // The input views are marked as showing stickers at once. The rows are filled 100 ms later
        // and fade in from alpha 0 over 200 ms.
        inputViews.setFastStickersShown(true)
        editText.postDelayed({
            fastStickersLayout.show()
            fastStickersLayout.alpha = 0f
            fastStickersLayout.animate(duration = 200, interpolator = AnimationUtils.fadeInterpolator)
            addFastStickersViews(stickersFirstRow, reactionsTop)
            addFastStickersViews(stickersSecondRow, reactionsBottom)
        }, 100)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the send button is registered with this listener.
            R.id.iv_send -> presenter?.onSendClick()
        }
    }

    init {
        KeyboardUtils.setupWindow(window)
        window?.setWindowAnimations(R.style.StorySendMessageDialog_Animation)
        storyView.setBottomVisible(false)
        setContentView(rootView)
        if (StoriesController.isStickersKeyboardEnabled()) {
            // Without this delegate, sticker button clicks and text field clicks do nothing.
            keyboardDelegate = StorySendMessageKeyboardDelegate(context.toActivity(), window!!, rootView, editText, stickersButton, this)
            stickersButton.show()
        }
        editText.setCallback(object : BackPressEditText.Callback {
            override fun onBackPressed() {
                presenter?.onBackPressed()
            }
        })
        // Every change reaches presenter.textChanged. afterTextChanged then runs emoji replacement
        // on the same Editable.
        editText.addTextChangedListener(object : EmptyLineTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter?.textChanged(s)
            }
            override fun afterTextChanged(s: Editable) {
                emoji.replaceEmoji(s)
            }
        })
        // The IME Send action behaves like the send button and is consumed. Other actions return
        // false, so the default handling still runs.
        editText.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            var result = false
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                presenter?.onSendClick()
                result = true
            }
            result
        })

        editText.setOnClickListener {
            keyboardDelegate?.onEditTextClick()
        }

        // The keyboard is requested only after the first layout. The input views are told it is
        // shown 100 ms later.
        editText.runOnLayout {
            KeyboardUtils.showKeyboard(editText)
            editText.postDelayed({ inputViews.setKeyboardShown(true) }, 100)
        }
        // The text field and the voice button start fully transparent. The send button starts
        // disabled and dimmed until setSendEnabled changes it.
        editText.alpha = 0f
        sendButton.setOnClickListener(this)
        sendButton.isEnabled = false
        sendButton.alpha = 0.4f
        // A voice touch is consumed only if a presenter exists and its onVoiceTouch returns true.
        voiceButton.setOnTouchListener { _, motionEvent -> motionEvent != null && presenter?.onVoiceTouch(motionEvent) == true }
        voiceButton.alpha = 0f
        stickersButton.setOnClick {
            keyboardDelegate?.onStickersClick()
        }
        // The swipe distance threshold is 30 dp. Only the touch-down event is passed on to the
        // presenter.
        val slideListener = OnSwipeTouchListener(context, Screen.dp(30), object : OnTouchDownListener.Callback {
            override fun onTouch(view: View, event: MotionEvent) {}
            override fun onTouchDown(x: Int, y: Int) {
                presenter?.onTouchDown()
            }
            override fun onTouchUp(x: Int, y: Int) {}
            override fun onTouchMove(x: Int, y: Int) {}
            override fun onTouchCancel(x: Int, y: Int) {}
        })
        // Only a left swipe is handled and consumed. The other directions return false.
        slideListener.setSwipeCallback(object : OnSwipeTouchListener.Callback {
            override fun onSwipeLeft(): Boolean {
                presenter?.onSwipeLeft()
                return true
            }
            override fun onSwipeRight(): Boolean {
                return false
            }
            override fun onSwipeUp(): Boolean {
                return false
            }
            override fun onSwipeDown(): Boolean {
                return false
            }
        })
        rootView.findViewById<View>(R.id.story_reply_swipe_area).setOnTouchListener(slideListener)
        // With a null presenter, nothing is registered with KeyboardController, no input views are
        // handed over and nothing is resumed.
        presenter?.let {
            KeyboardController.addListener(it)
            it.setInputViews(inputViews)
            it.onResume()
        }
    }
}
