/*
 * Shows the loading state: a full-size frame, built in code, with a progress bar centered at its
 * natural size.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

class ProgressVh : CatalogViewHolder {
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?) =
        FrameLayout(inflater.context).apply {
            addView(ProgressBar(context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
}
