/*
 * Implements every TextWatcher callback as empty, so a subclass overrides only the one it needs.
 */
package com.vk.attachpicker.widget

import android.text.Editable
import android.text.TextWatcher

/** A text watcher whose callbacks do nothing unless overridden. */
open class EmptyLineTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
