/*
 * Robolectric tests of the add-action-link screens against the local API server. They cover
 * checking a typed link, searching for a community, the video versus live hint, and the sheet of
 * the user's own links with its paging. Each test opens screens from the side menu or a bare
 * activity and polls the main looper for the server's answers.
 */
package com.dalsaza.lite.actionlinks

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.ListView
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.actionlinks.views.fragments.add.AddLinkFragment
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.robolectric.shadows.ShadowDialog
import com.dalsaza.lite.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.vk.lists.SimpleAdapter
import org.json.JSONObject
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddLinkTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        // Each test gets a fresh server, so links added to its state in one test do not reach
        // another.
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openFromMenu(): Activity {
        val main = tapMenuEntry("Add action link")
        // The menu entry starts the screen from the main activity, and startNext builds it.
        return startNext(main)
    }

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun typedLinkIsCheckedAfterPauseAndSearchedCommunityGivesItsLink() {
        val screen = openFromMenu()
        val field = screen.findViewById<EditText>(R.id.link_search)
        field.setText("https://example.org/shop")
        // The check is asynchronous, so the test polls until the row shows with its action
        // enabled.
        waitUntil { screen.shown(R.id.link_row) && screen.findViewById<View>(R.id.link_action).isEnabled }
        assertFalse(screen.shown(R.id.link_error))

        // A link the server does not know must show the error and hide the row.
        field.setText("https://example.org/club999")
        waitUntil { screen.shown(R.id.link_error) && "Page not found" in screen.texts() }
        assertFalse(screen.shown(R.id.link_row))

        // Plain text is searched as a community name; tapping the result finishes the screen with
        // that community's link.
        field.setText("Bakers")
        waitUntil { "Weekend Bakers" in screen.texts() }
        screen.click("Weekend Bakers")
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getStringExtra(AddLinkFragment.KEY_LINK)!!.endsWith("/club1002"))
    }

    @Test
    fun hintShowsForVideoOnly() {
        val context = RuntimeEnvironment.getApplication()
        // A bare activity acts as the opener, so startNext can take what each navigator started.
        val video = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddLinkFragment.AddLinkNavigator(live = false).go(video)
        val videoScreen = startNext(video)
        // Video mode shows the hint and no tip action; live mode shows the reverse, plus its
        // description text.
        assertTrue(videoScreen.shown(R.id.link_hint))
        assertFalse(videoScreen.shown(R.id.tip_action))
        AddLinkFragment.AddLinkNavigator(live = true).go(video)
        val liveScreen = startNext(video)
        assertFalse(liveScreen.shown(R.id.link_hint))
        assertTrue(liveScreen.shown(R.id.tip_action))
        assertTrue(context.getString(R.string.live_action_link_description) in liveScreen.texts())
    }

    private fun openLive() = startNext(tapMenuEntry("Link for the live"))

    private fun latestSheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    /**
     * Sheets live in their own window, so the search starts at the dialog's decor view rather than
     * the activity's.
     */
    private fun Dialog.click(text: String) {
        var view: View = viewWithText(window!!.decorView, text)
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    @Test
    fun ownLinksSheetListsTheUsersLinksAndHandsOnThePickedOne() {
        val screen = openLive()
        screen.click("My links")
        val sheet = latestSheet()
        // The links load after the sheet opens, so the test waits for the first one.
        waitUntil { "Product: Trail helmet" in texts(sheet.window!!.decorView) }
        val shown = texts(sheet.window!!.decorView)
        assertTrue("Cycling route maps" in shown)
        // Links of other owners in the server state must not be listed.
        assertFalse("Someone else's link" in shown)

        // Picking a link dismisses the sheet and finishes the screen with that link's url as
        // KEY_LINK.
        sheet.click("Product: Trail helmet")
        waitUntil { screen.isFinishing }
        assertFalse(sheet.isShowing)
        assertEquals("https://example.org/anna/shop/helmet", shadowOf(screen).resultIntent.getStringExtra(AddLinkFragment.KEY_LINK))
    }

    @Test
    fun cancelledSheetLeavesTheScreenWithoutALinkAndOpensAgain() {
        val screen = openLive()
        screen.click("My links")
        val first = latestSheet()
        waitUntil { "Cycling route maps" in texts(first.window!!.decorView) }
        assertTrue("My links" in texts(first.window!!.decorView))
        // Cancelling must close only the sheet: the screen stays open and no result is set.
        first.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(first.isShowing || screen.isFinishing)
        assertEquals(null, shadowOf(screen).resultIntent)

        screen.click("My links")
        // Opening again must build a new sheet that loads its list anew.
        waitUntil { latestSheet() !== first && "Cycling route maps" in texts(latestSheet().window!!.decorView) }
    }

    @Test
    fun sheetLoadsTheNextPageFromTheServersCursor() {
        // The edit holds the state's lock while it adds twelve links for owner 1.
        synchronized(server.state()) {
            val links = server.state().getJSONArray("action_links")
            for (i in 1..12) links.put(JSONObject().put("owner_id", 1).put("url", "https://example.org/p$i").put("type", "link").put("title", "Page link $i"))
        }
        openLive().click("My links")
        val sheet = latestSheet()
        fun list(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val rows = list(sheet.window!!.decorView)!!
        // The first page has at least 10 rows; scrolling to the tenth asks the server for the next
        // page from its cursor.
        waitUntil { rows.adapter!!.itemCount >= 10 }
        rows.scrollToPosition(9)
        // All 14 rows are present once the second page arrives.
        waitUntil { rows.adapter!!.itemCount == 14 }
        rows.scrollToPosition(13)
        waitUntil { "Page link 12" in texts(sheet.window!!.decorView) }
        // Each link appears once, so the second page does not repeat any rows of the first.
        assertEquals(1, (rows.adapter as SimpleAdapter<*, *>).items.count { (it as AL.LinkBaseItem).link.title == "Page link 1" })
    }
}
