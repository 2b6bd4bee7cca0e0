package com.vk.profile.ui.cover

import android.content.Context
import android.widget.FrameLayout

/** The full-window layer the cover dialog draws in. */
class CoverRootLayout(val dialog: CoverDialog, context: Context) : FrameLayout(context)
