/*
 * Exercises the story archive, and the viewer and reply dialog reached from it, against the local
 * API server. Tests open the archive through the shared helpers and act on views, dialogs and
 * popup menus through Robolectric shadows. They then check what the server stored in its messages,
 * stories and stats_events arrays, always reading that state under its monitor. Reply tests wait
 * for the dialog's presenter before acting, and the voice test writes the recording file itself
 * between press and release.
 */
package com.vk.stories

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.stories.archive.list.StoryArchiveAdapter
import com.vk.stories.message.StorySendMessageDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import android.content.Context
import android.os.Looper
import com.dalsaza.lite.auth.VKAccountManager
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoryArchiveTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The messages the server has stored, collected into a list while holding the state monitor.
     */
    private fun messages() = synchronized(server.state()) { server.state().getJSONArray("messages").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }

    private fun openViewer(storyId: Int) = openViewer(openArchive(), storyId)

    private fun openReply(storyId: Int): StorySendMessageDialog {
        val viewer = openViewer(storyId)
        viewer.storyView.replyButton.performClick()
        // The dialog is returned only once its presenter is set, so callers act on a ready dialog.
        return (ShadowDialog.getLatestDialog() as StorySendMessageDialog).also { waitUntil { it.presenter != null } }
    }

    @Test
    fun archiveShowsOwnStoriesInThreeColumnsUnderMonthHeaders() {
        val archive = openArchive()
        val grid = grid(archive)
        val layout = grid.layoutManager as GridLayoutManager
        assertEquals(3, layout.spanCount)
        val adapter = grid.adapter as StoryArchiveAdapter
        assertEquals("8 own stories and 3 month headers", 11, adapter.size())
        // Story 9 is not among the adapter's items, so its index is -1.
        assertEquals(-1, adapter.indexOfStory(9))
        assertEquals(listOf("March 2026", "February 2026", "January 2026"),
            (0 until adapter.size()).mapNotNull { (adapter.getItemAt(it) as? com.vk.stories.archive.items.StoryArchiveDateItem)?.title })
        // Headers take all three columns and story cells take one. Position 0 is therefore the
        // first month header and position 1 a story.
        assertEquals(3, layout.spanSizeLookup.getSpanSize(0))
        assertEquals(1, layout.spanSizeLookup.getSpanSize(1))
        assertTrue("March 2026" in archive.texts())
    }

    @Test
    fun emptyArchiveOffersTheCameraAndNoScroller() {
        // Signs in as user 3 before the archive opens; this account's archive is expected to be
        // empty.
        RuntimeEnvironment.getApplication().getSharedPreferences(VKAccountManager.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString("account_uid", "3").putString("account_token", "token-user-3").commit()
        val archive = openArchive(withStories = false)
        waitUntil { "No stories in the archive yet" in archive.texts() }
        assertTrue("Camera" in archive.texts())
        // Lets a second of main-looper time pass, so the visibility check runs after any posted
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, archive.findViewById<View>(R.id.fast_scroll_view).visibility)
    }

    @Test
    fun ownProfileMenuOpensTheArchive() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { "Anna Meyer" in main.texts() }
        main.findViewById<View>(R.id.profile_actions_anchor).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == "Stories archive" }
        // Calls the popup's stored listener directly, as a tap on the item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        val archive = startNext(main)
        // 11 is again the eight stories plus three month headers.
        waitUntil { (grid(archive).adapter?.itemCount ?: 0) == 11 }
    }

    @Test
    fun tappedStoryOpensInViewerAtIt() {
        val viewer = openViewer(3)
        assertTrue(viewer.isShowing)
        assertEquals(3, viewer.storyView.story!!.id)
    }

    @Test
    fun textReplyGoesToStoryOwnerWithTheStory() {
        val dialog = openReply(5)
        val edit = dialog.findViewById<EditText>(R.id.et_send_message)
        edit.setText("Nice view")
        dialog.findViewById<View>(R.id.iv_send).performClick()
        waitUntil { messages().isNotEmpty() }
        val message = messages().single()
        assertEquals("Nice view", message.getString("text"))
        assertEquals(1, message.getInt("peer_id"))
        // The attachment names the story as story, owner id, underscore, story id: here story1_5
        // for story 5 of owner 1.
        assertEquals("story1_5", message.getString("attachment"))
        waitUntil { !dialog.isShowing }
    }

    @Test
    fun profileAndReplyDialogEventsReachTheStatsServer() {
        openReply(5)
        // A local function, so each call reads the array afresh; a missing array gives an empty
        // list.
        fun events() = synchronized(server.state()) { server.state().optJSONArray("stats_events")?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.orEmpty() }
        waitUntil { events().any { it.optString("e") == "story_send_message" } }
        assertTrue(events().any { it.optString("e") == "screen" && it.optString("screen") == "profile" && it.optInt("item_id") == 1 })
        // The first story_send_message event must record that the dialog was shown for story 1_5.
        assertEquals(listOf("shown", "1_5"), events().first { it.optString("e") == "story_send_message" }.let { listOf(it.getString("state"), it.getString("story")) })
    }

    @Test
    fun heldVoiceButtonSendsTheRecordingAsAVoiceReply() {
        val app = RuntimeEnvironment.getApplication()
        // The microphone permission is granted before the reply dialog opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val dialog = openReply(5)
        // Drains the main looper before the voice button is touched.
        shadowOf(Looper.getMainLooper()).idle()
        val voice = dialog.findViewById<View>(R.id.story_reply_voice)
        // ACTION_DOWN must leave exactly one voice_ file in the cache directory; single() below
        // fails on none or several.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // What the microphone gives, written where the recorder writes.
        app.cacheDir.listFiles { f -> f.name.startsWith("voice_") }!!.single().writeBytes(byteArrayOf(1, 2, 3))
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitUntil { messages().isNotEmpty() }
        // The server must hold one message carrying the audio, the owner's peer id and the story
        // attachment.
        assertEquals(listOf("AQID", 1, "story1_5"), messages().single().let { listOf(it["audio_message"], it["peer_id"], it["attachment"]) })
        waitUntil { !dialog.isShowing }
    }

    @Test
    fun blankReplyShowsErrorAndSendsNothing() {
        val dialog = openReply(5)
        val edit = dialog.findViewById<EditText>(R.id.et_send_message)
        edit.setText("   ")
        // The text holds only spaces and is sent through the editor action instead of the send
        // button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("Write a message first", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(messages().isEmpty())
    }

    @Test
    fun cameraFromArchiveReturnsNewStoryAndArchiveSaysSo() {
        val archive = openArchive()
        val toolbar = archive.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // The first toolbar menu item opens the camera.
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        val camera = startNext(archive)
        camera.click("Publish")
        waitUntil { camera.isFinishing }
        // The newest story is the last element of the server's stories array.
        val story = synchronized(server.state()) { server.state().getJSONArray("stories").let { it.getJSONObject(it.length() - 1) } }
        assertEquals(10, story.getInt("id"))
        assertEquals(1, story.getInt("owner_id"))
        // The toast is only expected once the camera's result has been handed back to the archive.
        camera.returnResult()
        assertEquals("Your story is published", ShadowToast.getTextOfLatestToast())
    }
}
