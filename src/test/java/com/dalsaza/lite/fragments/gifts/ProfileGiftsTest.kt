/*
 * Tests the received-gifts list opened from the main menu against a local API server. Rows show
 * sender, message and privacy notes, and tapping a row opens the sender's profile. Each row's
 * popup opens that sender's gifts or deletes the gift after a confirmation. Helpers climb from a
 * shown text to its list row, open that row's menu and read received gift ids from server state
 * under its lock. The return and own-gift buttons are checked through the arguments of the catalog
 * screen they start.
 */
package com.dalsaza.lite.fragments.gifts

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import apiserver.ApiServer
import com.dalsaza.lite.FragmentWrapperActivity
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import com.vk.navigation.NavigatorKeys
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ProfileGiftsTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openMyGifts(): Activity {
        val main = tapMenuEntry("My gifts")
        // The list is ready once the message For you, Anna! shows.
        return startNext(main).also { gifts -> waitUntil { "For you, Anna!" in gifts.texts() } }
    }

    /** The row of the gift whose sender or message shows the text. */
    private fun rowOf(activity: Activity, text: String): View {
        // Parents are climbed from the view showing the text until the next parent is the list;
        // that child is the row. Starting at the list itself throws.
        var view = activity.viewWithText(text)
        while (view.id != R.id.list) {
            val parent = view.parent as View
            if (parent.id == R.id.list) return view
            view = parent
        }
        throw AssertionError(text)
    }

    private fun menuOf(activity: Activity, text: String) = ShadowPopupMenu.getLatestPopupMenu().let { popup ->
        rowOf(activity, text).findViewById<View>(R.id.menu).performClick()
        ShadowPopupMenu.getLatestPopupMenu()
    }

    private fun receivedIds() = synchronized(server.state()) {
        val all = server.state().getJSONArray("gifts_received")
        (0 until all.length()).map { all.getJSONObject(it).getInt("id") }
    }

    @Test
    fun ownListShowsSendersMessagesAndPrivacy() {
        val gifts = openMyGifts()
        val texts = gifts.texts()
        assertEquals("My gifts", gifts.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(texts.containsAll(listOf("Ben Carter", "Clara Novak", "Anonymous gift", "Happy autumn")))
        // The privacy notes tell which parts only the receiver sees: the message alone, or both
        // sender and message.
        assertTrue("Only you see this gift's message" in texts)
        assertTrue("Only you see this gift's sender and message" in texts)
        assertTrue("Send a gift in return" in texts)
    }

    @Test
    fun rowOpensSenderProfileAndMenuOpensTheirGifts() {
        val gifts = openMyGifts()
        gifts.click("Ben Carter")
        val profile = shadowOf(gifts).nextStartedActivity
        // The profile screen's args carry the sender's id, 2.
        assertEquals(2, profile.getBundleExtra(FragmentWrapperActivity.KEY_ARGS)!!.getInt(NavigatorKeys.ID))

        val popup = menuOf(gifts, "Ben Carter")
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == "Gifts from Ben" }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        val bens = startNext(gifts)
        waitUntil { "Stay warm" in bens.texts() }
        assertEquals("Gifts from Ben", bens.findViewById<Toolbar>(R.id.toolbar).title)
        // Ben's gifts show his message Stay warm and not the one addressed to Anna.
        assertFalse("For you, Anna!" in bens.texts())
    }

    @Test
    fun deletingAGiftAsksFirstThenRemovesIt() {
        val gifts = openMyGifts()
        val popup = menuOf(gifts, "Ben Carter")
        val delete = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == "Delete gift" }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(delete)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Before confirming, gift 1 is still on the server, so the dialog by itself deletes
        // nothing.
        assertTrue(1 in receivedIds())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { "For you, Anna!" !in gifts.texts() }
        assertFalse(1 in receivedIds())
        assertEquals("Gift deleted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAnonymousGiftCanBeDeletedFromItsMenu() {
        val gifts = openMyGifts()
        val popup = menuOf(gifts, "Anonymous gift")
        // single proves the anonymous gift's menu holds exactly one delete item.
        val delete = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title == "Delete gift" }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { "Anonymous gift" !in gifts.texts() }
        // 3 is the anonymous gift's id on the server.
        assertFalse(3 in receivedIds())
    }

    @Test
    fun sendInReturnAndButtonOpenTheCatalogForTheirUser() {
        val gifts = openMyGifts()
        gifts.click("Send a gift in return")
        val catalog = startNext(gifts)
        // The gift in return goes to user 3, the sender of that gift.
        assertEquals(arrayListOf(3), catalog.intent.getBundleExtra(FragmentWrapperActivity.KEY_ARGS)!!.getIntegerArrayList("users"))
        waitUntil { "Red Rose" in catalog.texts() }

        // The fab opens the catalog for Anna herself, user 1, with ref gifts_own.
        gifts.findViewById<View>(R.id.fab).performClick()
        val own = shadowOf(gifts).nextStartedActivity.getBundleExtra(FragmentWrapperActivity.KEY_ARGS)!!
        assertEquals(arrayListOf(1), own.getIntegerArrayList("users"))
        assertEquals("gifts_own", own.getString("ref"))
    }
}
