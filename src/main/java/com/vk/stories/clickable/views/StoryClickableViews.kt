/*
 * Custom views for the sticker dialogs: an edit text that hands Enter and Back to a listener, a
 * row of tappable hashtag suggestions, and a privacy hint with a setup button. The hashtag dialog
 * contract finds these views in its layout, and its presenter fills them.
 */
package com.vk.stories.clickable.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.dalsaza.lite.R

/**
 * Receives keys only while it is set through setPressKey; setting null restores the default key
 * handling.
 */
interface StoryGradientKeyListener {
    fun onEnterKey()
    fun onBackKey()
}

/** The sticker's text field; Enter and Back go to the key listener. */
class StoryGradientEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    private var keyListener: StoryGradientKeyListener? = null

    fun setPressKey(listener: StoryGradientKeyListener?) {
        keyListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Back is taken only on release and is consumed, so the input method does not handle it;
        // with no listener, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && keyListener != null) {
            keyListener?.onBackKey()
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Enter key events are consumed whenever a listener is set and never reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyListener != null) {
            keyListener?.onEnterKey()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}

class StoryGradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)

/** The suggested hashtags above the field; a tap on one puts it into the field. */
class StoryHashtagsTopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun setHashtags(hashtags: List<String>, onClick: (String) -> Unit) {
        // Clearing first means each call replaces the previous list; an empty list leaves the row
        // empty.
        removeAllViews()
        hashtags.forEach { tag ->
            addView(TextView(context).apply {
                text = "#$tag"
                setPadding(16, 8, 16, 8)
                setOnClickListener { onClick(tag) }
            })
        }
    }
}

/** Says who sees a story with the sticker; its button opens the story privacy setting. */
class PrivacyHintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val button = TextView(context).apply { setText(R.string.story_privacy_setup) }

    init {
        addView(TextView(context).apply { setText(R.string.story_privacy_hint) })
        addView(button)
    }

    fun setSetupButtonClickListener(listener: () -> Unit) = button.setOnClickListener { listener() }
}
