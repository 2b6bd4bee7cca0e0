/*
 * Adds a child view that the subclass makes, on the first attach to the window only; later
 * attaches after a detach keep the view already added.
 */
package com.vk.profile.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.vk.lists.AbstractPaginatedView

/**
 * A paginated list with an extra layer of the subclass's own views over it (createView), made
 * when the view is first attached, so subclasses may read their own fields there.
 */
open class AnimationPaginatedView(context: Context) : AbstractPaginatedView(context) {
    /**
     * Set before createView runs, so createView is never called again, even when it returned null.
     */
    private var contentCreated = false

    open fun createView(context: Context, attrs: AttributeSet?): View? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!contentCreated) {
            contentCreated = true
            createView(context, null)?.let { addView(it) }
        }
    }
}
