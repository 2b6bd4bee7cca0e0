/*
 * Shows or hides the reply dialog's input row by setting the alpha of its views as the keyboard
 * comes and goes.
 */
package com.vk.stories.message

import android.view.View
import android.widget.EditText
import android.widget.ImageView

/** The input row of the reply dialog: it comes into view once the keyboard is up. */
class StorySendMessageDialogInputViews(
    private val editText: EditText,
    private val stickersButton: ImageView,
    private val fastStickersLayout: View,
    private val sendButton: View,
    private val voiceButton: View
) {
    fun setFastStickersShown(shown: Boolean) {
        if (!shown) fastStickersLayout.visibility = View.GONE
    }

    fun setKeyboardShown(shown: Boolean) {
        val alpha = if (shown) 1f else 0f
        editText.alpha = alpha
        // A disabled voice button stays transparent even while the keyboard is up.
        voiceButton.alpha = if (voiceButton.isEnabled) alpha else 0f
        stickersButton.alpha = alpha
    }
}
