/*
 * Checks the games catalogue against server data. It covers the section order, how requests are
 * limited and ordered, hiding a request, the leaderboard bottom sheet with its invite footer, and
 * the show-all links. The tall screen qualifier gives the list room to lay out sections far down
 * the page, so their texts can be read. Every test opens Games from the side menu and waits for
 * "Puzzles" before it reads anything. Screens a tap opens are reached through startNext, and
 * sheets through the latest dialog's decor view.
 */
package com.dalsaza.lite.general.fragments

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.view.View
import android.widget.ListView
import apiserver.ApiServer
import com.dalsaza.lite.FragmentWrapperActivity
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import com.vk.navigation.NavigatorKeys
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class GamesTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openGames(): Activity {
        val main = tapMenuEntry("Games")
        return startNext(main).also { games -> waitUntil { "Puzzles" in games.texts() } }
    }

    @Test
    fun sectionsListTheServersGamesInOrder() {
        val texts = openGames().texts()
        val order = listOf("Requests", "Ben Carter invites you to Chess Duel", "Clara Novak invites you to Space Racer",
            "Summer games festival", "My games", "Tower Builder", "Latest news", "Word Quest weekend tournament",
            "Recommended", "Play 3 games to get a sticker", "Puzzles", "Strategy")
        // Only known titles are kept, and the list is cut to the length of order. It must equal
        // order exactly, so every title appears, and in that sequence.
        assertEquals(texts.toString(), order, texts.filter { it in order }.take(order.size))
        // The requests section shows two rows, so the third request, David's, is not among them
        // yet.
        assertFalse("David Okafor invites you to Farm Story" in texts)
        // Puzzle Garden may exist further down but not between Recommended and Puzzles. subList
        // throws if either title is missing.
        assertFalse("Puzzle Garden" in texts.subList(texts.indexOf("Recommended"), texts.indexOf("Puzzles")))
    }

    @Test
    fun manyRequestsFromFriendsAndOthersListFriendsFirst() {
        synchronized(server.state()) {
            val requests = server.state().getJSONObject("games").getJSONArray("requests")
            // Adds 32 requests for app 504 with times one second apart. Even indices come from
            // user 2 and odd ones from user 4.
            for (i in 0 until 32) requests.put(JSONObject().put("id", 10 + i).put("from_id", if (i % 2 == 0) 2 else 4)
                .put("to_id", 1).put("app_id", 504).put("time", 1700010000 + i))
        }
        val texts = openGames().texts()
        val shown = listOf("Ben Carter invites you to Chess Duel", "Clara Novak invites you to Space Racer")
        // Even with 32 more requests, the section still shows the same two rows in the same order.
        assertEquals(texts.toString(), shown, texts.filter { it.contains(" invites you to ") })
    }

    @Test
    fun hidingARequestShowsTheNextOne() {
        val games = openGames()
        // The Hide button sits next to the title inside the same parent row. first throws if that
        // row has no Hide button.
        val row = games.viewWithText("Ben Carter invites you to Chess Duel").parent as android.view.ViewGroup
        (0 until row.childCount).map { row.getChildAt(it) }.first { it is android.widget.Button && it.text == "Hide" }.performClick()
        waitUntil { "David Okafor invites you to Farm Story" in games.texts() }
        assertFalse("Ben Carter invites you to Chess Duel" in games.texts())
    }

    @Test
    fun leaderboardSheetListsPlayersAndOpensTheirProfile() {
        val games = openGames()
        games.click("Tower Builder")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The leaderboard is a dialog outside the activity's view tree, so its decor view is what
        // gets searched.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        waitUntil { "Ben Carter" in texts(sheet) }
        // Filtering on surnames keeps only player names in the order shown, ranked Ben, David,
        // Anna, Clara.
        val players = texts(sheet).filter { it.endsWith(" Meyer") || it.endsWith(" Carter") || it.endsWith(" Okafor") || it.endsWith(" Novak") }
        assertEquals(listOf("Ben Carter", "David Okafor", "Anna Meyer", "Clara Novak"), players)
        assertTrue("Your score: 1,200" in texts(sheet))

        // The name's text view has no click listener, so the loop walks up the parents to the
        // clickable row. It fails on the cast if it reaches the root first.
        val ben = ArrayList<View>().also { sheet.findViewsWithText(it, "Ben Carter", View.FIND_VIEWS_WITH_TEXT) }.first()
        var row = ben
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // The profile is read from the application's started activities. Its arguments bundle
        // carries user id 2 under NavigatorKeys.ID.
        val profile = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(2, profile.getBundleExtra(FragmentWrapperActivity.KEY_ARGS)!!.getInt(NavigatorKeys.ID))
    }

    @Test
    fun showAllLinksOpenTheFullLists() {
        val games = openGames()
        // Each section header holds one Button, the show-all link. Tapping it opens the full list
        // as the next activity.
        fun showAll(title: String): Activity {
            val row = games.viewWithText(title).parent as android.view.ViewGroup
            (0 until row.childCount).map { row.getChildAt(it) }.first { it is android.widget.Button }.performClick()
            return startNext(games)
        }
        // The full requests list is read with no wait, while news and recommendations wait for
        // their rows.
        assertTrue("David Okafor invites you to Farm Story" in showAll("Requests").texts())
        val news = showAll("Latest news")
        waitUntil { "Tower Builder: new levels are out" in news.texts() }
        val recommended = showAll("Recommended")
        waitUntil { "Puzzle Garden" in recommended.texts() }
    }

    @Test
    fun leaderboardInviteFooterSendsPickedFriendsAnInvite() {
        val games = openGames()
        games.click("Tower Builder")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        waitUntil { "Invite friends" in texts(sheet) }
        var footer = ArrayList<View>().also { sheet.findViewsWithText(it, "Invite friends", View.FIND_VIEWS_WITH_TEXT) }.first()
        while (!footer.hasOnClickListeners()) footer = footer.parent as View
        footer.performClick()
        // The footer opens a friend picker. Sending from it and returning must create a request on
        // the server.
        val picker = startNext(games)
        waitUntil { "Ben Carter" in picker.texts() }
        picker.viewWithText("Ben Carter").performClick()
        picker.click("Send")
        picker.returnResult()
        // The requests array is read as text under the state's monitor, so the substring only
        // matches with the fields in this order: from user 1, to user 2, for app 501.
        waitUntil { synchronized(server.state()) { server.state().getJSONObject("games").getJSONArray("requests").toString() }
            .contains("\"from_id\":1,\"to_id\":2,\"app_id\":501") }
    }
}
