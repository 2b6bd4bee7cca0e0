/*
 * Drives the hashtag dialog through its contract. onStart fills the field from the sticker's
 * params, lists the suggestions and raises the keyboard, and onStop lowers the keyboard. onDone
 * cleans the typed text and passes a copied params object to the caller's callback before closing.
 */
package com.vk.stories.clickable.dialogs.hashtag

import android.view.View
import com.dalsaza.lite.R
import com.vk.core.util.KeyboardUtils

/**
 * The hashtag dialog's logic: the field starts with the sticker's tag and the suggestions under it;
 * Done hands a tag (without '#' and spaces) to the dialog's caller, or closes with nothing when empty.
 */
class StoryHashtagDialogPresenter(private val view: StoryHashtagDialogContract, private val hashtags: List<String>?, private val mode: Int) :
    StoryHashtagDialogPresenterContract {

    override fun onStart() {
        view.prefixTextView.text = "#"
        view.hashTagTypeTextView.setText(if (mode == MODE_EDIT) R.string.story_hashtag_edit else R.string.story_hashtag_new)
        view.editText.setText(view.getHashtagParams().hashtag)
        view.editText.setSelection(view.editText.length())
        val suggestions = hashtags.orEmpty()
        view.suggestionsShown = suggestions.isNotEmpty()
        view.hashtagsTopView.visibility = if (view.suggestionsShown) View.VISIBLE else View.GONE
        view.hashtagsTopView.setHashtags(suggestions) { tag ->
            view.editText.setText(tag)
            view.editText.setSelection(tag.length)
        }
        KeyboardUtils.showKeyboard(view.editText)
    }

    override fun onStop() = KeyboardUtils.hideKeyboard(view.editText)

    override fun onDone() {
        // Example: '  ##summer  fun ' trims to '##summer  fun', then loses its leading '#' signs
        // to become 'summer  fun', then loses its inner spaces to become 'summerfun'.
        val tag = view.editText.text.toString().trim().trimStart('#').replace(Regex("\\s+"), "")
        // Empty text, or no dialog params, closes without a callback; copy keeps the sticker's
        // style and replaces only the tag.
        if (tag.isNotEmpty()) view.getDialogParams()?.onDone?.invoke(view.getHashtagParams().copy(hashtag = tag))
        view.close()
    }

    /** The hint is taken as read. */
    override fun onPrivacySetupClick() {
        view.privacyHintView.visibility = View.GONE
    }

    companion object {
        const val MODE_NEW = 0
        const val MODE_EDIT = 1
    }
}
