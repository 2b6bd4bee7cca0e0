/*
 * Forwards a release of the Back key to a Callback while this field has the keyboard, before the
 * input method can act on it. With no callback set, the key takes its normal course.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/** An edit text that tells of the Back key while it has the keyboard. */
class BackPressEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    interface Callback {
        fun onBackPressed()
    }

    private var callback: Callback? = null

    /** The field always holds a text, empty at first. */
    override fun getText(): Editable = super.getText()!!

    /**
     * Passing null restores the default Back handling, since onKeyPreIme then falls through to
     * super.
     */
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * onKeyPreIme sees keys before the input method does, so Back arrives here even while the
     * keyboard is open. Returning true consumes only the release, so the input method never
     * handles it, while the key-down still goes to super.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && callback != null) {
            callback?.onBackPressed()
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
