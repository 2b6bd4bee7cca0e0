/*
 * Exercises the comments screen of a wall post against a local API server seeded with two posts
 * and two comments on the second one. Tests open the screen through the main menu and act through
 * views found by their text. They then check either the screen's texts or the comments the server
 * stored, read under the lock on the server's state. Helpers find a comment's row from its text
 * and a mention suggestion from its name. Views that are hidden or take no taps are skipped.
 */
package com.vk.wall

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.vk.core.vc.KeyboardController
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import android.widget.ListView
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.vk.common.widget.BottomSwipePaginatedView
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
        // A post on the user's wall with two comments.
        synchronized(server.state()) {
            server.state().put("wall_posts", org.json.JSONArray()
                .put(JSONObject().put("owner_id", 1).put("id", 1).put("from_id", 1).put("text", "Spring cleaning of the bike shed"))
                .put(JSONObject().put("owner_id", 1).put("id", 2).put("from_id", 1).put("text", "Weekend ride along the river")))
            // The comments sit under the key 1_2, matching the post above with owner_id 1 and id
            // 2.
            server.state().put("comments", JSONObject().put("1_2", org.json.JSONArray()
                .put(JSONObject().put("id", 1).put("from_id", 2).put("text", "Count me in!"))
                .put(JSONObject().put("id", 2).put("from_id", 3).put("text", "What time do we start?"))))
        }
    }

    @After
    fun tearDown() = server.stop()

    private fun openComments(): Activity {
        val main = tapMenuEntry("Comments")
        // Returns only once the first seeded comment is on screen, so every test starts from a
        // loaded list.
        return startNext(main).also { screen -> waitUntil { "Count me in!" in screen.texts() } }
    }

    private fun stored(): List<JSONObject> = synchronized(server.state()) {
        val list = server.state().getJSONObject("comments").getJSONArray("1_2")
        (0 until list.length()).map { list.getJSONObject(it) }
    }

    /** Taps "Reply" under the comment with the given text. */
    private fun Activity.replyTo(text: String) {
        // The Reply control lives in the same row as the comment's text, so the search goes
        // through the text's parent.
        val row = viewWithText(text).parent as android.view.ViewGroup
        row.findViewById<android.view.View>(R.id.comment_reply).performClick()
    }

    /** The row of the mention list showing the name (comment authors show names too, but take no taps). */
    private fun Activity.mentionRow(name: String): android.view.View? {
        fun find(view: android.view.View): android.view.View? = when {
            // A TextView counts only if it shows exactly the name, has a click listener and is
            // shown.
            view is android.widget.TextView && view.text.toString() == name && view.hasOnClickListeners() && view.isShown -> view
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(window.decorView)
    }

    @Test
    fun replyWithMentionIsAddedOnServer() {
        val screen = openComments()
        assertTrue("Weekend ride along the river" in screen.texts())
        screen.replyTo("Count me in!")
        val input = screen.findViewById<EditText>(R.id.reply_bar_input)
        // Replying to comment 1, written by from_id 2, prefills the input with that author in
        // bracket form followed by a comma and a space.
        assertEquals("[id2|Ben Carter], ", input.text.toString())
        input.append("ask @Cla")
        // Typing an at sign and a prefix brings up the mention list, and the test waits for the
        // matching row.
        waitUntil { screen.mentionRow("Clara Novak") != null }
        screen.mentionRow("Clara Novak")!!.performClick()
        input.append("too")
        screen.click("Send")
        // The picked mention replaces "@Cla" with the bracket form for user 3, so after appending
        // "too" the sent text reads "[id2|…], ask [id3|…] too". A cleared input marks the send as
        // done.
        waitUntil { input.text.isEmpty() && "[id2|Ben Carter], ask [id3|Clara Novak] too" in screen.texts() }
        val added = stored().last()
        // The stored reply points at comment 1 and is written by the signed-in user 1.
        assertEquals(1, added.getInt("reply_to_comment"))
        assertEquals(1, added.getInt("from_id"))
    }

    @Test
    fun commentsAsPickedCommunityAndBackCollapsesReply() {
        val screen = openComments()
        screen.replyTo("What time do we start?")
        assertTrue(screen.texts().toString(), "Reply to Clara Novak" in screen.texts())
        // With a reply open, Back only collapses the reply bar and leaves the screen running.
        screen.onBackPressed()
        assertFalse("Reply to Clara Novak" in screen.texts())
        assertFalse(screen.isFinishing)
        screen.click("As a community")
        val picker = startNext(screen)
        waitUntil { "Weekend Bakers" in picker.texts() }
        picker.click("Weekend Bakers")
        picker.returnResult()
        assertTrue("As Weekend Bakers" in screen.texts())
        screen.findViewById<EditText>(R.id.reply_bar_input).setText("Fresh bread at the stop")
        screen.click("Send")
        waitUntil { stored().size == 3 }
        // The new comment is stored under the picked community, with from_id -1002.
        assertEquals(-1002, stored().last().getInt("from_id"))
    }

    private fun addComments(vararg comments: JSONObject) = synchronized(server.state()) {
        comments.forEach { server.state().getJSONObject("comments").getJSONArray("1_2").put(it) }
    }

    @Test
    fun tappedStickerOpensItsGiftPage() {
        // A sticker comment with empty text becomes the third item, at adapter position 2.
        addComments(JSONObject().put("id", 3).put("from_id", 2).put("text", "").put("sticker_id", 7))
        val screen = openComments()
        val list = screen.findViewById<BottomSwipePaginatedView>(R.id.paginated_view).getRecyclerView()
        waitUntil { list.adapter!!.itemCount == 3 }
        // Scrolling first makes the list bind a holder for position 2, which
        // findViewHolderForAdapterPosition needs before it can return one.
        list.scrollToPosition(2)
        waitUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.comment_sticker).performClick()
        val page = startNext(screen)
        assertTrue("Give sticker 7 as a gift" in page.texts())
    }

    @Test
    fun toStartButtonShowsAwayFromTheEndsAndScrollsToTheFirstComment() {
        // Adds ids 3 to 30, making 30 comments in all, enough that position 10 is away from both
        // ends of the list.
        addComments(*Array(28) { JSONObject().put("id", it + 3).put("from_id", 2).put("text", "Comment ${it + 3}") })
        val screen = openComments()
        val list = screen.findViewById<BottomSwipePaginatedView>(R.id.paginated_view).getRecyclerView()
        val toStart = screen.findViewById<View>(R.id.iv_mention_recent)
        // At the top of the list the button starts hidden.
        assertEquals(View.GONE, toStart.visibility)
        list.scrollToPosition(10)
        waitUntil { toStart.visibility == View.VISIBLE }
        toStart.performClick()
        waitUntil { toStart.visibility == View.GONE }
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun actionWaitsForTheOpenKeyboardToHide() {
        val screen = openComments() as FragmentActivity
        val comments = screen.supportFragmentManager.fragments.filterIsInstance<BaseCommentsFragment<*>>().single()
        val keyboard = screen.getSystemService(InputMethodManager::class.java)
        keyboard.showSoftInput(screen.findViewById(R.id.reply_bar_input), 0)
        // Reports a keyboard of height 300 as open. The finally block sets the height back to 0
        // even if the call throws, so later tests don't start with an open keyboard.
        KeyboardController.onHeightChanged(300)
        var shownAtAction: Boolean? = null
        try {
            comments.runWhenKeyboardHidden { shownAtAction = shadowOf(keyboard).isSoftInputVisible }
        } finally {
            KeyboardController.onHeightChanged(0)
        }
        // false proves the action ran after the keyboard was hidden, while null would mean it
        // never ran.
        assertEquals(false, shownAtAction)
    }
}
