/*
 * Describes the hashtag dialog in two parts: the view side exposes its widgets as settable
 * properties, which setupView fills from the inflated layout, and the presenter side receives
 * lifecycle and button events. setupView must run before setupListeners or any presenter call,
 * because every widget property is read from then on and nothing else assigns them. The view also
 * gives the presenter the sticker's current params, the optional callback holder and close().
 */
package com.vk.stories.clickable.dialogs.hashtag

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.stories.clickable.models.StoryHashtagParams
import com.vk.stories.clickable.views.PrivacyHintView
import com.vk.stories.clickable.views.StoryGradientEditText
import com.vk.stories.clickable.views.StoryGradientTextView
import com.vk.stories.clickable.views.StoryHashtagsTopView

interface StoryHashtagDialogPresenterContract {
    fun onStart()
    fun onStop()
    fun onDone()
    fun onPrivacySetupClick()
}

interface StoryHashtagDialogContract {
    var hashtagsTopView: StoryHashtagsTopView
    var rootViewGroup: ViewGroup
    var editTextContainer: ViewGroup
    var editText: StoryGradientEditText
    var prefixTextView: StoryGradientTextView
    var hashTagTypeContainer: ViewGroup
    var hashTagTypeTextView: TextView
    var privacyHintView: PrivacyHintView
    var doneView: View
    /**
     * Set by the presenter's onStart to whether any suggested hashtags were passed in.
     */
    var suggestionsShown: Boolean

    fun getHashtagParams(): StoryHashtagParams
    fun getDialogParams(): StoryHashtagDialogParams?
    fun getPresenter(): StoryHashtagDialogPresenterContract?
    fun close()

    /** Takes the dialog's views from its layout. */
    fun setupView(view: View) {
        hashtagsTopView = view.findViewById(R.id.hashtags_top)
        // The root view passed in must itself be a ViewGroup; the cast throws otherwise.
        rootViewGroup = view as ViewGroup
        editTextContainer = view.findViewById(R.id.hashtag_field)
        editText = view.findViewById(R.id.hashtag_edit)
        prefixTextView = view.findViewById(R.id.hashtag_prefix)
        hashTagTypeContainer = view.findViewById(R.id.hashtag_type)
        hashTagTypeTextView = view.findViewById(R.id.hashtag_type_text)
        privacyHintView = view.findViewById(R.id.hashtag_privacy)
        doneView = view.findViewById(R.id.hashtag_done)
    }

    /** A tap inside the field's row stays there (a tap elsewhere ends the dialog). */
    fun setupListeners() {
        editTextContainer.setOnClickListener { editText.requestFocus() }
        hashTagTypeContainer.setOnClickListener { }
    }
}
