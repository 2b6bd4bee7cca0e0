/*
 * Two item types for the archive grid, told apart by view types 1 and 2. StoryArchiveItem formats
 * its story's date into the month title that the presenter compares when it places headers.
 */
package com.vk.stories.archive.items

import com.vk.common.list.RecyclerItem
import com.vk.dto.stories.model.StoryEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One archived story, a cell of the grid. */
class StoryArchiveItem(val story: StoryEntry) : RecyclerItem() {
    override fun getViewType() = VIEW_TYPE

    /** The month the story was posted in, e.g. "March 2026". */
    fun getHeaderTitle(): String = monthTitle(story.date)

    companion object {
        const val VIEW_TYPE = 1

        // Date reads the value as epoch milliseconds, and LLLL is the standalone month name; a new
        // formatter in the default locale is made on each call.
        fun monthTitle(date: Long): String = SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(Date(date))

        fun dayTitle(date: Long): String = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date(date))
    }
}

/** A date header spanning the grid's row, above the stories of one month. */
class StoryArchiveDateItem(val title: String) : RecyclerItem() {
    override fun getViewType() = VIEW_TYPE

    companion object {
        const val VIEW_TYPE = 2
    }
}
