// Stand-in for the messaging UI module's popup controller (not served): confirmations as alert dialogs.
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import androidx.appcompat.app.AlertDialog

class PopupVc(private val context: Context) {
    private var shown: AlertDialog? = null

    inner class Common {
        fun showConfirmation(
            titleRes: Int, text: CharSequence, leftBtnTextRes: Int, rightBtnTextRes: Int, checkBoxChecked: Boolean,
            leftBtnCallbackSync: () -> Unit, rightBtnCallbackSync: () -> Unit
        ) {
            shown?.dismiss()
            shown = AlertDialog.Builder(context).setTitle(titleRes).setMessage(text)
                .setNegativeButton(leftBtnTextRes) { _, _ -> leftBtnCallbackSync() }
                .setPositiveButton(rightBtnTextRes) { _, _ -> rightBtnCallbackSync() }
                .show()
        }
    }

    fun common() = Common()

    fun destroy() {
        shown?.dismiss()
        shown = null
    }
}
