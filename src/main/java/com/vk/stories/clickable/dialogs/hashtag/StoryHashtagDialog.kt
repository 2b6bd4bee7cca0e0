/*
 * Shows the hashtag sticker editor as a dialog that also acts as the view for its presenter,
 * exposing its widgets through the contract properties. The presenter is built in a field
 * initializer from this dialog, the hashtags and the mode. The init block then inflates the
 * layout, lets setupView and setupListeners fill the lateinit widgets, routes every closing
 * gesture to onDone, starts the presenter and sets the content. Dismissal stops the presenter and
 * detaches the keyboard workaround.
 */
package com.vk.stories.clickable.dialogs.hashtag

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.attachpicker.stickers.StickerDialogUtils
import com.vk.core.util.AndroidBug5497WindowWorkaround
import com.vk.extensions.setOnClick
import com.vk.stories.clickable.models.StoryHashtagParams
import com.vk.stories.clickable.views.PrivacyHintView
import com.vk.stories.clickable.views.StoryGradientEditText
import com.vk.stories.clickable.views.StoryGradientKeyListener
import com.vk.stories.clickable.views.StoryGradientTextView
import com.vk.stories.clickable.views.StoryHashtagsTopView

class StoryHashtagDialog(context: Context, fullscreen: Boolean, private val params: StoryHashtagParams, private val dialogParams: StoryHashtagDialogParams?, hashtags: List<String>?, mode: Int) : Dialog(context, StickerDialogUtils.getTheme(fullscreen)),
    StoryHashtagDialogContract {

    override lateinit var hashtagsTopView: StoryHashtagsTopView
    override lateinit var rootViewGroup: ViewGroup
    override lateinit var editTextContainer: ViewGroup
    override lateinit var editText: StoryGradientEditText
    override lateinit var prefixTextView: StoryGradientTextView
    override lateinit var hashTagTypeContainer: ViewGroup
    override lateinit var hashTagTypeTextView: TextView
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the presenter
     * already exists when the init block below calls getPresenter.
     */
    @Suppress("LeakingThis")
    private var presenter: StoryHashtagDialogPresenterContract? =
        StoryHashtagDialogPresenter(this, hashtags, mode)
    override lateinit var privacyHintView: PrivacyHintView
    override lateinit var doneView: View
    override var suggestionsShown: Boolean = false
    /**
     * Created only for fullscreen dialogs; show and dismiss use safe calls, so a non-fullscreen
     * dialog skips attach and detach.
     */
    private val keyboardWorkaround: AndroidBug5497WindowWorkaround?

    init {
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.story_hashtag_dialog, null)
        var keyboardWorkaround: AndroidBug5497WindowWorkaround? = null
        if (fullscreen) {
            keyboardWorkaround = AndroidBug5497WindowWorkaround(window!!, contentView)
        }
        this.keyboardWorkaround = keyboardWorkaround
        this.setupView(contentView)
        this.setupListeners()
        // doneView, rootViewGroup, editText and privacyHintView are lateinit, so setupView must
        // already have assigned them or these reads throw.
        this.doneView.setOnClick {
            this.getPresenter()?.onDone()
        }
        // A tap on the background, the done button, and Enter or Back in the edit text all end
        // editing the same way, through onDone.
        this.rootViewGroup.setOnClick {
            this.getPresenter()?.onDone()
        }
        this.editText.setPressKey(object : StoryGradientKeyListener {
            override fun onEnterKey() {
                getPresenter()?.onDone()
            }

            override fun onBackKey() {
                getPresenter()?.onDone()
            }
        })
        this.privacyHintView.setSetupButtonClickListener {
            val presenter = getPresenter()
            presenter?.onPrivacySetupClick()
        }
        // The presenter is started during construction, before setContentView and before the
        // dialog is shown.
        this.getPresenter()?.onStart()
        this.setContentView(contentView)
    }

    override fun getHashtagParams(): StoryHashtagParams {
        return this.params
    }

    override fun getDialogParams(): StoryHashtagDialogParams? {
        return this.dialogParams
    }

    override fun getPresenter(): StoryHashtagDialogPresenterContract? {
        return this.presenter
    }

    override fun close() {
        this.dismiss()
    }

    override fun show() {
        super.show()
        keyboardWorkaround?.attach()
    }

    /**
     * close also lands here, so every way of closing stops the presenter and detaches the
     * workaround before the window is removed.
     */
    override fun dismiss() {
        val presenter = getPresenter()
        if (presenter != null) {
            presenter.onStop()
        }
        this.keyboardWorkaround?.detach()
        super.dismiss()
    }
}
