/*
 * Wraps the Material bottom sheet dialog so the caller can set the peek height on its behavior and
 * a fixed height on the sheet view. The height is kept in maxHeight and applied again after
 * setContentView, because the sheet view may not be found before content is set.
 */
package com.dalsaza.lite.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet whose peek and greatest heights the caller sets. */
class VKBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    private var maxHeight = 0

    fun setPeekHeight(height: Int) {
        behavior.peekHeight = height
    }

    fun setMaxHeight(height: Int) {
        maxHeight = height
        applyMaxHeight()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        applyMaxHeight()
    }

    private fun applyMaxHeight() {
        val sheet = findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        // A positive value sets a fixed height. A value of 0 or less sets the sheet back to wrap
        // content, so setMaxHeight(0) undoes an earlier height.
        if (maxHeight > 0) sheet.layoutParams = sheet.layoutParams.apply { height = maxHeight }
        else sheet.layoutParams = sheet.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
    }
}
