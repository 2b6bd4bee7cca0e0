/*
 * Builds the sheet's views in code from its arguments, which hold the title, text and two button
 * labels under the companion keys; requireArguments throws when the fragment has none. The
 * positive button calls both onPositiveClick and onConfirm, and the negative one calls
 * onNegativeClick. Each button marks the sheet answered before dismissing. A cancel, such as a
 * back press or an outside tap, reports onCancel only if no button was pressed first.
 */
package com.vk.common.view.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet asking the user to confirm: title, text, confirm and cancel. */
open class ConfirmationBottomSheetDialog : BottomSheetDialogFragment() {
    /** Callers answer in either form: positive/negative/cancel, or confirm alone. */
    interface Callback {
        /**
         * Every method has an empty default, so a caller overrides only the answers it needs.
         */
        fun onPositiveClick() {}

        fun onNegativeClick() {}

        fun onCancel() {}

        fun onConfirm() {}
    }

    private var callback: Callback? = null
    /**
     * Set by either button, so onCancel skips the callback once the user has answered.
     */
    private var answered = false

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val args = requireArguments()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = args.getString(KEY_TITLE) })
            addView(TextView(context).apply { text = args.getString(KEY_TEXT) })
            addView(Button(context).apply {
                text = args.getString(KEY_POSITIVE)
                setOnClickListener {
                    answered = true
                    callback?.onPositiveClick()
                    callback?.onConfirm()
                    dismiss()
                }
            })
            addView(Button(context).apply {
                text = args.getString(KEY_NEGATIVE)
                setOnClickListener {
                    answered = true
                    callback?.onNegativeClick()
                    dismiss()
                }
            })
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (!answered) callback?.onCancel()
    }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_TEXT = "text"
        const val KEY_POSITIVE = "positive"
        const val KEY_NEGATIVE = "negative"
    }
}
