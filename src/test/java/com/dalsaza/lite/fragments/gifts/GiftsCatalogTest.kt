/*
 * Tests the gift catalog screen against a local API server, opened either from the main menu or
 * for a given recipient. It shows a balance, a notice and category rows, and it searches by name
 * either across all gifts or within one category. Results appear in a grid whose column count
 * follows the window width. Sending a gift goes through a sheet that updates the server's balance
 * and received gifts. Helpers drive the search field in the top fragment's toolbar, open a
 * category through its row button, read the first grid row left to right, and set or read server
 * state under its lock.
 */
package com.dalsaza.lite.fragments.gifts

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class GiftsCatalogTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openFromMenu(title: String): Activity {
        val main = tapMenuEntry(title)
        // tapMenuEntry returns the main activity; the catalog is the activity it starts next.
        return startNext(main)
    }

    /** The catalog for one recipient, as a profile's gift button opens it. */
    private fun openCatalogFor(userId: Int): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        GiftsCatalogFragment.startForUser(main, userId, "gifts")
        // Red Rose showing marks the end of the catalog's first load.
        return startNext(main).also { catalog -> waitUntil { "Red Rose" in catalog.texts() } }
    }

    private fun search(activity: Activity, query: String) {
        // The last fragment is the top one; its toolbar's first menu item holds the SearchView.
        val toolbar = (activity as FragmentActivity).supportFragmentManager.fragments.last().requireView().findViewById<Toolbar>(R.id.toolbar)
        (toolbar.menu.getItem(0).actionView as SearchView).setQuery(query, true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Types into the expanded search field, as a user does, without waiting for the search. */
    private fun type(activity: Activity, query: String) {
        // Expanding the item opens the field first, as a user does; with submit false and no idle,
        // the search is still pending when the caller acts next.
        val item = (activity as FragmentActivity).supportFragmentManager.fragments.last().requireView().findViewById<Toolbar>(R.id.toolbar).menu.getItem(0)
        item.expandActionView()
        (item.actionView as SearchView).setQuery(query, false)
    }

    /** The gifts the shown grid lays out in its first row, left to right. */
    private fun firstRow(activity: Activity): List<View> {
        val list = (activity as FragmentActivity).supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.list)
        val children = (0 until list.childCount).map { list.getChildAt(it) }
        // Views sharing the first child's top edge form one row, and sorting by left orders its
        // columns.
        return children.filter { it.top == children[0].top }.sortedBy { it.left }
    }

    private fun openCategory(catalog: Activity, title: String, gift: String) {
        (catalog.viewWithText(title).parent as ViewGroup).findViewById<View>(R.id.action_button).performClick()
        // The category is open once its gift shows and the Popular row is gone.
        waitUntil { gift in catalog.texts() && "Popular" !in catalog.texts() }
        // A further second lets the grid finish laying out before the caller measures it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /**
     * Balances are kept per user under the id as a string key.
     */
    private fun setBalance(userId: Int, gifts: Int) = synchronized(server.state()) {
        server.state().getJSONObject("gift_balances").put(userId.toString(), gifts)
    }

    private fun giftsOf(userId: Int) = synchronized(server.state()) {
        val all = server.state().getJSONArray("gifts_received")
        (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getInt("user_id") == userId }
    }

    @Test
    fun catalogFromMenuShowsBalanceNoticeAndCategoryRows() {
        val catalog = openFromMenu("Gift catalog")
        waitUntil { "Red Rose" in catalog.texts() }
        val texts = catalog.texts()
        // With no balance set, the catalog shows 0 gifts.
        assertTrue(texts.toString(), "Your balance: 0 gifts" in texts)
        assertTrue("Gift week" in texts)
        assertTrue(texts.containsAll(listOf("Popular", "Stickers", "Seasonal", "Happy Cat Stickers")))

        catalog.click("Hide")
        waitUntil { "Gift week" !in catalog.texts() }
        assertTrue("Popular" in catalog.texts())
    }

    @Test
    fun searchListsPinnedThenMatchesAndClearingRestoresRows() {
        val catalog = openCatalogFor(2)
        // Surrounding spaces and upper case still match Snowman.
        search(catalog, "  SNOW ")
        waitUntil { "Snowman" in catalog.texts() && "Popular" !in catalog.texts() }
        val texts = catalog.texts()
        // Red Rose does not match the query, yet it is listed before the match as a pinned gift.
        assertTrue(texts.indexOf("Red Rose") < texts.indexOf("Snowman"))
        assertFalse("Pumpkin" in texts)

        search(catalog, "")
        waitUntil { "Popular" in catalog.texts() && "Pumpkin" in catalog.texts() }
    }

    @Test
    fun searchTypedThenLeftAtOnceDoesNotCrash() {
        val catalog = openCatalogFor(2)
        // The show-all button is found before typing, while the Seasonal row is still on screen.
        val showAll = (catalog.viewWithText("Seasonal").parent as ViewGroup).findViewById<View>(R.id.action_button)
        // Each search is left pending, once as the category opens and once as back is pressed; the
        // later checks show the screen still works.
        type(catalog, "snow")
        showAll.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue("Spring Tulip" in catalog.texts())
        type(catalog, "tulip")
        catalog.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue("Popular" in catalog.texts())
    }

    @Test
    fun categorySearchAndSendingUpdatesServerAndCatalog() {
        val catalog = openCatalogFor(2)
        val seasonal = catalog.viewWithText("Seasonal").parent as ViewGroup
        seasonal.findViewById<View>(R.id.action_button).performClick()
        waitUntil { "Spring Tulip" in catalog.texts() && "Popular" !in catalog.texts() }
        search(catalog, "tulip")
        waitUntil { "Pumpkin" !in catalog.texts() }
        assertTrue("Spring Tulip" in catalog.texts())
        search(catalog, "")
        waitUntil { "Pumpkin" in catalog.texts() }

        // With a balance of 5 the send can succeed; the server holds 3 afterwards.
        setBalance(1, 5)
        catalog.click("Spring Tulip")
        waitUntil { "Send a gift" in catalog.texts() }
        assertTrue("To 1 user" in catalog.texts())
        catalog.click("Send")
        // 303 is the tulip's gift id as recorded for user 2.
        waitUntil { giftsOf(2).any { it.getInt("gift_id") == 303 } }
        waitUntil { "Send a gift" !in catalog.texts() }
        assertEquals("Gift sent", ShadowToast.getTextOfLatestToast())
        // The last one in stock is gone from the category once the broadcast arrives.
        waitUntil { "Spring Tulip" !in catalog.texts() }
        assertEquals(3, synchronized(server.state()) { server.state().getJSONObject("gift_balances").getInt("1") })
        catalog.onBackPressed()
        waitUntil { "Popular" in catalog.texts() }
        assertFalse("Spring Tulip" in catalog.texts())
    }

    @Test
    fun stickerCategorySearchListsAMatchingStickerGiftOnce() {
        val catalog = openCatalogFor(2)
        openCategory(catalog, "Stickers", "Coffee Cup")
        search(catalog, "coffee")
        waitUntil { "Happy Cat Stickers" !in catalog.texts() }
        // The sticker gift appears once in the results, not once per list it belongs to.
        assertEquals(1, catalog.texts().count { it == "Coffee Cup" })
    }

    @Test
    @Config(qualifiers = "w380dp-h1200dp")
    fun searchAndCategoryGridsKeepASpaceBetweenColumns() {
        val catalog = openCatalogFor(2)
        // This is 8 dp in pixels; every gap between neighbouring columns must be at least this
        // wide.
        val space = 8 * catalog.resources.displayMetrics.density
        search(catalog, "e")
        // A one-letter query matches many gifts; the first row needs more than one view to have a
        // gap to check.
        waitUntil { "Popular" !in catalog.texts() && firstRow(catalog).size > 1 }
        firstRow(catalog).zipWithNext { a, b -> assertTrue("${a.right} ${b.left}", b.left - a.right >= space) }
        search(catalog, "")
        waitUntil { "Popular" in catalog.texts() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

        openCategory(catalog, "Stickers", "Coffee Cup")
        // At 380 dp the sticker category lays out three columns.
        assertEquals(3, firstRow(catalog).size)
        firstRow(catalog).zipWithNext { a, b -> assertTrue("${a.right} ${b.left}", b.left - a.right >= space) }
    }

    @Test
    @Config(qualifiers = "w140dp-h1200dp")
    fun aNarrowWindowShowsCategoryAndSearchInOneColumn() {
        val catalog = openCatalogFor(2)
        openCategory(catalog, "Seasonal", "Pumpkin")
        // At 140 dp both the category grid and the search results drop to one column.
        assertEquals(1, firstRow(catalog).size)
        catalog.onBackPressed()
        waitUntil { "Popular" in catalog.texts() }

        search(catalog, "snow")
        waitUntil { "Snowman" in catalog.texts() && "Popular" !in catalog.texts() }
        assertEquals(1, firstRow(catalog).size)
    }

    @Test
    fun sendingWithoutBalanceFailsAndChangesNothing() {
        val catalog = openCatalogFor(2)
        catalog.click("Teddy Bear")
        waitUntil { "Send a gift" in catalog.texts() }
        catalog.click("Send")
        // The toast is awaited and matched only on the word balance.
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("balance") == true }
        assertTrue("Send a gift" in catalog.texts())
        // The sheet stays open and the server records no gift 103 for user 2.
        assertFalse(giftsOf(2).any { it.getInt("gift_id") == 103 })
    }

    @Test
    fun giftFromMenuCatalogGoesToAPickedFriend() {
        val catalog = openFromMenu("Gift catalog")
        waitUntil { "Pumpkin" in catalog.texts() }
        setBalance(1, 5)
        catalog.click("Pumpkin")
        waitUntil { "No recipients chosen" in catalog.texts() }
        // Opened from the menu, the catalog has no recipient, so Send starts disabled.
        assertFalse(catalog.viewWithText("Send").isEnabled)
        catalog.click("No recipients chosen")
        val picker = startNext(catalog)
        waitUntil { "Ben Carter" in picker.texts() }
        picker.viewWithText("Ben Carter").performClick()
        picker.click("Done")
        // returnResult delivers the picker's choice back to the catalog.
        picker.returnResult()
        waitUntil { "To 1 user" in catalog.texts() }
        catalog.click("Send")
        // 302 is the Pumpkin's id as recorded for Ben, user 2.
        waitUntil { giftsOf(2).any { it.getInt("gift_id") == 302 } }
    }
}
