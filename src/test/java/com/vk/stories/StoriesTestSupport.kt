/*
 * Shared helpers for the story tests. They open the archive from the main screen's side menu,
 * reach its grid, and open a story in the viewer by tapping its cell.
 */
package com.vk.stories

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.startNext
import com.dalsaza.lite.waitUntil
import com.vk.lists.RecyclerPaginatedView
import com.vk.stories.archive.list.StoryArchiveAdapter
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The story archive, opened from the side menu of the main screen, with its first page loaded. */
fun openArchive(withStories: Boolean = true): Activity {
    val main = tapMenuEntry("Story archive")
    // With withStories false, no wait is made for the first page, for accounts whose archive stays
    // empty. Otherwise the wait ends as soon as the adapter holds any item.
    return startNext(main).also { archive -> if (withStories) waitUntil { (grid(archive).adapter?.itemCount ?: 0) > 0 } }
}

fun grid(archive: Activity): RecyclerView = archive.findViewById<RecyclerPaginatedView>(R.id.recycler_view).recyclerView

/** Taps the story's cell in the archive; the viewer opens. */
fun openViewer(archive: Activity, storyId: Int): StoryViewDialog {
    val grid = grid(archive)
    // indexOfStory gives -1 for a story the adapter does not hold, and the lookup below then
    // fails.
    val index = (grid.adapter as StoryArchiveAdapter).indexOfStory(storyId)
    grid.scrollToPosition(index)
    // The grid is measured and laid out explicitly at 1080 by 1920 so that the cell at index has a
    // view. findViewByPosition returns null for a position without one, and the !! would throw.
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    grid.layout(0, 0, 1080, 1920)
    grid.layoutManager!!.findViewByPosition(index)!!.performClick()
    return ShadowDialog.getLatestDialog() as StoryViewDialog
}
