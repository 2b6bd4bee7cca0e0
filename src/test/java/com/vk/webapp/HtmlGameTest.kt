/*
 * Opens HTML games the way a tapped search result does and drives their page bridge directly. It
 * checks what the game screen sends back to the page by reading the last JavaScript the shadowed
 * WebView evaluated, parsed down to the event's detail object. The server's stored requests and
 * orders confirm the side effects. awaitEvent moves the main looper clock forward while it polls
 * so the screen's delayed work can run. All tests run on a screen 360dp wide and 2000dp tall.
 */
package com.vk.webapp

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import apiserver.ApiServer
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.tapMenuEntry
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import com.dalsaza.lite.general.fragments.LeaderboardFragment
import com.vk.webapp.bridges.VkHtmlGameBridge
import com.vk.webapp.fragments.VkHtmlGameFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HtmlGameTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /** Opens the game the way a tapped app of a search result does (SearchHolder). */
    private fun openGame(title: String): Pair<FragmentActivity, VkHtmlGameFragment> {
        // Types the title into people search and waits for the game to show up among the results.
        val search = startNext(tapMenuEntry("Search people"))
        search.findViewById<EditText>(R.id.search_query).setText(title)
        val list = search.findViewById<View>(R.id.search_list)
        waitUntil { title in texts(list) }
        var row = viewWithText(list, title)
        // The title's TextView may not take taps itself, so the loop climbs its parents until one
        // has a click listener.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val activity = startNext(search) as FragmentActivity
        // The game fragment is the one placed in the activity's content view.
        return activity to activity.supportFragmentManager.findFragmentById(android.R.id.content) as VkHtmlGameFragment
    }

    private val VkHtmlGameFragment.page get() = androidBridge as VkHtmlGameBridge

    /** The last event the game's page got. */
    private fun VkHtmlGameFragment.lastEvent(): JSONObject? {
        val js = shadowOf(webView).lastEvaluatedJavascript ?: return null
        // Cuts from the first '{' up to, but not including, the character before the last ')', so
        // a script ending in "{...}))" yields just the object. Its detail holds the event's type
        // and data.
        return JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf(')') - 1)).getJSONObject("detail")
    }

    /** Waits for the event, letting the app's own timers run. */
    private fun VkHtmlGameFragment.awaitEvent(type: String): JSONObject {
        waitUntil {
            // Each poll moves the main looper 100 ms forward, firing the app's timers that a plain
            // wait would not run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            lastEvent()?.optString("type") == type
        }
        return lastEvent()!!.getJSONObject("data")
    }

    /**
     * Copies the stored game requests out while holding the lock on the server's state.
     */
    private fun requests() = synchronized(server.state()) { server.state().getJSONObject("games").getJSONArray("requests").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }

    @Test
    fun anHtmlGameOpensOnTheGameScreenWithItsOwnHeader() {
        val (activity, game) = openGame("Tower Builder")
        assertTrue("Tower Builder" in activity.texts())
        // The page loads with ref=search, the origin of this open.
        assertEquals("https://static.webapps.example/connect-test/#ref=search", shadowOf(game.webView).lastLoadedUrl)
        activity.findViewById<View>(R.id.close_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFourthGameOpenedTearsDownTheOldestCachedWebView() {
        val (activity, tower) = openGame("Tower Builder")
        val webView = tower.webView!!
        // Removing the fragment takes the first game off screen while its WebView stays alive.
        activity.supportFragmentManager.beginTransaction().remove(tower).commitNow()
        openGame("Word Quest")
        openGame("Chess Duel")
        shadowOf(Looper.getMainLooper()).idle()
        // After two more games have opened, the first game's WebView is still not destroyed.
        assertFalse(shadowOf(webView).wasDestroyCalled())
        openGame("Farm Story")
        shadowOf(Looper.getMainLooper()).idle()
        // Opening a fourth game is what destroys the first game's WebView, the oldest one kept.
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun requestBoxSendsTheGamesRequestToTheUser() {
        val (_, game) = openGame("Tower Builder")
        // Calls the bridge as the page would, asking for the game's request to be sent to user 4.
        game.page.VKWebAppShowRequestBox("""{"uid":4,"message":"Beat my score","requestKey":"level-3"}""")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.accept)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("David Okafor sent you a request", "Beat my score")))
        dialog.findViewById<View>(R.id.accept).performClick()
        assertTrue(game.awaitEvent("VKWebAppShowRequestBoxResult").getBoolean("success"))
        val sent = requests().last()
        // The stored request maps the call's uid to to_id, its message to text and its requestKey
        // to key. It comes from the signed-in user 1 with app_id 501.
        assertEquals(listOf(1, 4, 501, "Beat my score", "level-3"), listOf(sent["from_id"], sent["to_id"], sent["app_id"], sent["text"], sent["key"]))
    }

    @Test
    fun purchasePollsTheOrderAndReportsItUnpaid() {
        val (_, game) = openGame("Tower Builder")
        game.page.VKWebAppShowOrderBox("""{"type":"item","item":"gold_100","item_name":"100 gold"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The progress stays up until the order is decided.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        val failed = game.awaitEvent("VKWebAppShowOrderBoxFailed")
        // The server declines the order, so the page gets error_code 1 and the progress dialog
        // closes.
        assertEquals(1, failed.getJSONObject("error_data").getInt("error_code"))
        val order = synchronized(server.state()) { server.state().getJSONObject("game_orders").getJSONObject("orders").getJSONObject("1") }
        assertEquals(listOf("gold_100", "declined"), listOf(order["item"], order["status"]))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun inviteBoxInvitesThePickedFriends() {
        val (activity, game) = openGame("Tower Builder")
        game.page.VKWebAppShowInviteBox("{}")
        shadowOf(Looper.getMainLooper()).idle()
        val picker = startNext(activity)
        waitUntil { "Ben Carter" in picker.texts() }
        // The picker shows the invite title taken from the app's strings.
        assertTrue(activity.getString(R.string.games_invite_friends) in picker.texts())
        (picker.viewWithText("Ben Carter") as CheckBox).isChecked = true
        picker.click("Done")
        picker.returnResult()
        assertTrue(game.awaitEvent("VKWebAppShowInviteBoxResult").getBoolean("success"))
        val invite = requests().last()
        assertEquals(listOf(1, 2, 501), listOf(invite["from_id"], invite["to_id"], invite["app_id"]))
    }

    @Test
    fun closingTheLeaderboardBoxReportsToTheGame() {
        val (activity, game) = openGame("Tower Builder")
        game.page.VKWebAppShowLeaderBoardBox("""{"user_result":2}""")
        val box = { activity.supportFragmentManager.findFragmentByTag("LeaderboardBox") as LeaderboardFragment? }
        waitUntil { box()?.dialog?.isShowing == true }
        // Cancelling the box's dialog, rather than pressing a button, is what the game hears as
        // success.
        box()!!.dialog!!.cancel()
        assertTrue(game.awaitEvent("VKWebAppShowLeaderBoardBoxResult").getBoolean("success"))
    }

    @Test
    fun anEmptyLeaderboardIsInvalidAndACancelledRequestIsCancelled() {
        val (_, game) = openGame("Word Quest")
        game.page.VKWebAppShowLeaderBoardBox("{}")
        // A leaderboard box with no user_result fails with error_code 3.
        assertEquals(3, game.awaitEvent("VKWebAppShowLeaderBoardBoxFailed").getJSONObject("error_data").getInt("error_code"))

        val before = requests().size
        game.page.VKWebAppShowRequestBox("""{"uid":2,"message":"Join me"}""")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.cancel)?.isShown == true }
        // Cancelling the request dialog fails with error_code 2 and stores no request, as the
        // unchanged count shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertEquals(2, game.awaitEvent("VKWebAppShowRequestBoxFailed").getJSONObject("error_data").getInt("error_code"))
        assertEquals(before, requests().size)
    }
}
