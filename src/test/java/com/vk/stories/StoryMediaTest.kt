/*
 * Tests video story playback, the video menu, sticker replies and timeline thumbnails against the
 * local API server. Video quality sessions are checked through the lines VigoVideo logs under its
 * tag, which ShadowLog collects in order. Reply tests open story 5 in the viewer, use the reply
 * dialog's sticker rows or sticker grid, and read the server's messages array under its monitor.
 * The thumbnail test installs an RxJava global error handler for its duration and clears it in
 * finally.
 */
package com.vk.stories

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import apiserver.ApiServer
import com.dalsaza.lite.R
import com.dalsaza.lite.dialogs.VKBottomSheetDialog
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.dto.common.TimelineThumbs
import com.vk.imageloader.view.VKImageView
import com.vk.stickers.StickersGridView
import com.vk.stories.message.StorySendMessageDialog
import com.vk.stories.view.TimelineThumbsView
import com.vk.vigo.VigoVideo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoryMediaTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
        // Registers media info with a 5000 ms duration and no preparation delay, so the shadowed
        // player has a known length for this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(""), ShadowMediaPlayer.MediaInfo(5000, 0))
    }

    @After
    fun tearDown() = server.stop()

    private fun messages() = synchronized(server.state()) {
        server.state().getJSONArray("messages").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    }

    /**
     * Messages logged under the quality-session tag, oldest first.
     */
    private fun vigoLog() = ShadowLog.getLogsForTag("Vigo").map { it.msg }

    /**
     * The archive is returned too, since later screens are started from it.
     */
    private fun openViewer(storyId: Int): Pair<Activity, StoryViewDialog> = openArchive().let { it to openViewer(it, storyId) }

    private fun openReply(): StorySendMessageDialog {
        val viewer = openViewer(5).second
        viewer.storyView.replyButton.performClick()
        return ShadowDialog.getLatestDialog() as StorySendMessageDialog
    }

    @Test
    fun playedVideoStoryOpensAndClosesQualitySession() {
        val viewer = openViewer(4).second
        // The session's start line must appear, then its play line; the prefixes are matched
        // exactly as logged.
        waitUntil { vigoLog().any { it.startsWith("5d19 501 start") } }
        waitUntil { vigoLog().any { it.startsWith("5d19 501 play") } }
        // Dismissing the viewer must close the session.
        viewer.dismiss()
        waitUntil { vigoLog().any { it.startsWith("5d19 501 stop") } }
    }

    @Test
    fun newVideoClosesThePreviousSessionNotItself() {
        val vigo = VigoVideo()
        vigo.start("7", "", false, "test", false)
        vigo.start("8", "", true, "test", false)
        vigo.notifyLoadingChanged(true)
        waitUntil { vigoLog().any { it.startsWith("5d19 8 loading") } }
        // Only the first three space-separated words of each line are compared. The expected order
        // has video 7 stopped before 8 starts, and 8 is never stopped.
        assertEquals(listOf("5d18 7 start", "5d18 7 stop", "5d19 8 start", "5d19 8 loading"), vigoLog().map { it.split(" ").take(3).joinToString(" ") })
    }

    @Test
    fun videoMenuOpensAlbumsAndCloses() {
        val (archive, viewer) = openViewer(4)
        viewer.storyView.moreButton.performClick()
        // The more button opens a bottom sheet of video actions.
        val sheet = ShadowDialog.getLatestDialog() as VKBottomSheetDialog
        assertTrue(sheet.isShowing)
        // collect gathers every TextView in the sheet's view tree; the first one with the matching
        // text is clicked.
        collect(sheet.window!!.decorView).first { it.text == "Video albums" }.performClick()
        assertFalse(sheet.isShowing)
        val albums = startNext(archive)
        waitUntil { "Holidays: 3 videos" in albums.texts() }
        assertFalse("Cooking: 5 videos" in albums.texts())
    }

    /**
     * Returns every TextView below view, depth first in child order; other leaf views contribute
     * nothing.
     */
    private fun collect(view: View): List<android.widget.TextView> = when (view) {
        is android.widget.TextView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun fastReactionSendsStickerReply() {
        // Gives the second sticker a URL before the dialog opens, so the image shown in the second
        // cell of the first row can be checked.
        synchronized(server.state()) { server.state().getJSONArray("stickers").getJSONObject(1).put("url", "https://lite.example/stickers/102.png") }
        val dialog = openReply()
        val row = dialog.findViewById<LinearLayout>(R.id.stickers_first_row)
        // Advances the looper 100 ms per poll until the first row has its four stickers.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            row.childCount == 4
        }
        assertEquals(4, dialog.findViewById<LinearLayout>(R.id.stickers_second_row).childCount)
        assertEquals("https://lite.example/stickers/102.png", (row.getChildAt(1) as? VKImageView)?.url)
        row.getChildAt(1).performClick()
        waitUntil { messages().isNotEmpty() }
        // The tapped second cell must send sticker 102 with the story attached.
        assertEquals(102, messages().single().getInt("sticker_id"))
        assertEquals("story1_5", messages().single().getString("attachment"))
    }

    @Test
    fun longPressInStickerGridShowsPreviewUntilReleased() {
        val dialog = openReply()
        dialog.findViewById<View>(R.id.stickers_keyboard).performClick()
        val panel = dialog.findViewById<android.view.ViewGroup>(R.id.stickers_panel)
        val grid = panel.getChildAt(0) as StickersGridView
        waitUntil { grid.childCount >= 8 }
        val cell = grid.getChildAt(5)
        // The cell's centre in screen coordinates, passed to the grid unchanged; the next test
        // converts into the grid's own coordinates instead.
        val at = IntArray(2).also { cell.getLocationOnScreen(it) }
        val x = at[0] + cell.width / 2f
        val y = at[1] + cell.height / 2f
        val time = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The preview is waited for rather than checked right after the press.
        waitUntil { grid.previewSticker != null }
        assertEquals("Angry", grid.previewSticker!!.name)
        assertTrue(grid.isLongPressed())
        // The release comes 900 ms after the press and must clear the preview without sending
        // anything.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, x, y, 0))
        assertNull(grid.previewSticker)
        assertTrue("a long press sends nothing", messages().isEmpty())

        // A plain click on the third cell still sends its sticker, 103.
        grid.getChildAt(2).performClick()
        waitUntil { messages().isNotEmpty() }
        assertEquals(103, messages().single().getInt("sticker_id"))
    }

    @Test
    fun longPressWithRecycledEventsShowsPreviewUntilReleased() {
        val dialog = openReply()
        dialog.findViewById<View>(R.id.stickers_keyboard).performClick()
        val grid = dialog.findViewById<android.view.ViewGroup>(R.id.stickers_panel).getChildAt(0) as StickersGridView
        waitUntil { grid.childCount >= 8 }
        // The grid's screen origin. Each event is built in screen coordinates and then offset back
        // into the grid's own.
        val origin = IntArray(2).also { grid.getLocationOnScreen(it) }
        val cell = grid.getChildAt(5)
        // As the system gives them: in the grid's own coordinates, and recycled once dispatched.
        fun touch(action: Int) {
            val time = SystemClock.uptimeMillis()
            val event = MotionEvent.obtain(time, time, action, origin[0] + cell.x + cell.width / 2f, origin[1] + cell.y + cell.height / 2f, 0)
            event.offsetLocation(-origin[0].toFloat(), -origin[1].toFloat())
            grid.dispatchTouchEvent(event)
            // Recycling right after dispatch means the grid cannot rely on this event object
            // afterwards.
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN)
        // A move at the same point must keep the long press going.
        touch(MotionEvent.ACTION_MOVE)
        waitUntil { grid.previewSticker != null }
        assertEquals("Angry", grid.previewSticker!!.name)
        touch(MotionEvent.ACTION_UP)
        assertNull(grid.previewSticker)
    }

    @Test
    fun timelineThumbsThatFailToLoadLeaveTheViewEmpty() {
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val app = RuntimeEnvironment.getApplication()
            // The file holds text rather than image data, so loading the thumbnail sheet cannot
            // succeed.
            val sheet = File(app.cacheDir, "thumbs.jpg").apply { writeText("not an image") }
            val view = TimelineThumbsView(app)
            view.timelineThumbs = TimelineThumbs(android.net.Uri.fromFile(sheet).toString(), 90, 160, 5, 12)
            // The pause lets loading off the main thread end, and idle runs whatever it posted
            // back.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(view.drawable)
            // The failed load must leave the view without a drawable and must not reach the RxJava
            // global handler.
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Clearing the handler in finally keeps it from leaking into later tests, even when an
            // assertion fails.
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
