/*
 * Adapts a no-argument lambda into a dialog click listener and ignores which button was pressed.
 */
package com.vk.notifications

import android.content.DialogInterface

internal class ConfirmDialogListener(private val callback: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.invoke()
    }
}
