/*
 * Adds a camera button over the paginated list; it is shown only in the empty state, and showList
 * and showError hide it again.
 */
package com.vk.stories.archive.list

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vk.lists.EmptyViewConfiguration
import com.vk.lists.RecyclerPaginatedView
import com.dalsaza.lite.R

/** The archive's list; while it is empty, a button under the text opens the camera. */
class StoryArchiveRecyclerPaginatedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerPaginatedView(context, attrs) {

    private val cameraButton = Button(context).apply {
        setText(R.string.story_archive_camera)
        visibility = GONE
    }

    init {
        addView(cameraButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL).apply { topMargin = Screen.dp(64) })
    }

    fun setOpenCamera(open: () -> Unit) {
        // Only the latest handler is kept; until one is set, the button does nothing.
        cameraButton.setOnClickListener { open() }
    }

    override fun showEmpty(configuration: EmptyViewConfiguration) {
        // The configuration passed in is replaced, so the empty text is always the archive's own
        // string.
        super.showEmpty(EmptyViewConfiguration(R.string.story_archive_empty))
        cameraButton.visibility = VISIBLE
    }

    override fun showList() {
        super.showList()
        cameraButton.visibility = GONE
    }

    override fun showError() {
        super.showError()
        cameraButton.visibility = GONE
    }
}
