package com.dalsaza.lite

import android.text.style.ClickableSpan
import android.view.View

/** The "more" link at the end of a shortened text; a tap runs the listener (which shows the rest). */
class ExpandTextSpan : ClickableSpan() {
    private var listener: (() -> Unit)? = null

    fun setOnClickListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun onClick(widget: View) {
        listener?.invoke()
    }
}
