/*
 * Drives the profile screen in Robolectric against a local API server that is started before each
 * test and stopped after it. It covers the own profile on the main screen, other users' profiles
 * opened through the profile Builder, and actions such as friend requests, blocking, reports and
 * short-address edits. Each test acts through views, dialogs and popup menus and idles the main
 * looper so their listeners run. It then waits for the expected text or state and checks the
 * server's JSON state through a copy taken under its lock. Shared helpers find the shown profile
 * fragment, the newest dialog, a popup item by title and the first text field in a view tree.
 */
package com.dalsaza.lite.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.profile.ui.BaseProfileFragment
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    private lateinit var server: ApiServer
    /**
     * Set by startMain; openProfile and startMainScrolledToBottom read it after calling startMain.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun startMain(): MainActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The own name appearing marks the end of the first profile load.
        waitUntil { "Anna Meyer" in main.texts() }
        return main
    }

    /** Another user's profile, opened through the profile Builder as list rows open it. */
    private fun openProfile(uid: Int, name: String): Activity {
        // go starts the profile screen from main; startNext yields that started activity, and the
        // wait covers its network load.
        BaseProfileFragment.Builder(uid).go(startMain())
        return startNext(main).also { screen -> waitUntil { name in screen.texts() } }
    }

    /**
     * single fails if the screen holds no profile fragment or more than one.
     */
    private fun Activity.profile() = (this as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()

    /**
     * Shown dialogs build up during a test, so the last AlertDialog is the newest.
     */
    private fun latestDialog() = ShadowDialog.getShownDialogs().last { it is AlertDialog } as AlertDialog

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        // Idling runs the click's listeners, and anything they post, before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun choose(title: String) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // Calls the menu's click listener directly, as a tap on the item would; first above throws
        // if no item has the title.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The server changes its state on other threads; a copy made under the same lock stays fixed
     * while the test reads it.
     */
    private fun state() = synchronized(server.state()) { org.json.JSONObject(server.state().toString()) }

    private fun requests() = state().getJSONArray("friend_requests").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /**
     * A user with no entry under the key gives an empty list rather than an error.
     */
    private fun ids(key: String, uid: Int) = (state().getJSONObject(key).optJSONArray(uid.toString()) ?: JSONArray()).let { a ->
        (0 until a.length()).map { a.getInt(it) }
    }

    @Test
    fun mainScreenShowsOwnProfileWithCounters() {
        startMain()
        // The first wait in startMain only covers the name, so the counters are awaited separately
        // before the follower row is tapped.
        waitUntil { "2 friends" in main.texts() }
        main.click("1 follower")
        val followers = startNext(main)
        waitUntil { "David Okafor" in followers.texts() }
        assertTrue(followers.texts().toString(), "Followers of Anna Meyer" in followers.texts())
    }

    @Test
    fun detailsButtonOpensAllDetails() {
        startMain()
        main.click("Details")
        val details = startNext(main)
        assertTrue(details.texts().toString(), details.texts().containsAll(listOf("Short address: anna.meyer", "Birthday: 14.3.1994", "City: Leipzig")))
    }

    @Test
    fun profileLeftForAnotherScreenNoLongerFollowsTheFrames() {
        val profile = startMain().profile()
        // Replacing the profile with a blank fragment on the back stack keeps the profile object
        // alive but takes its view off screen.
        main.supportFragmentManager.beginTransaction().replace(profile.id, androidx.fragment.app.Fragment()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        // ViewTreeObserver keeps pre-draw listeners in a private field whose list sits in mData; a
        // null field means no listener was added, which counts as empty.
        val listeners = ReflectionHelpers.getField<Any?>(main.window.decorView.viewTreeObserver, "mOnPreDrawListeners")
        assertFalse(profile.parallaxListener in listeners?.let { ReflectionHelpers.getField<List<Any>>(it, "mData") }.orEmpty())
    }

    /** The main screen with its profile list scrolled to the end; gives the list. */
    private fun startMainScrolledToBottom(): androidx.recyclerview.widget.RecyclerView {
        startMain()
        val list = main.profile().listView!!
        // itemCount - 1 is the last row; 100 ms of looper time lets the scroll and layout finish.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        return list
    }

    @Test
    fun postingBoxOpensTheEditorThatPostsOnTheWall() {
        startMainScrolledToBottom()
        main.click("What's new?")
        val editor = startNext(main)
        // The editor's first text field takes the post text.
        editText(editor.window.decorView)!!.setText("Back from the ride")
        editor.click("Post")
        waitUntil { editor.isFinishing }
        // The new post is expected first in wall_posts.
        assertEquals("Back from the ride", state().getJSONArray("wall_posts").getJSONObject(0).getString("text"))
    }

    @Test
    fun toolbarTapScrollsTheProfileToItsTop() {
        val list = startMainScrolledToBottom()
        // The toolbar is looked up on main, and its click must reach the profile list.
        main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertEquals(0, (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun bannedUserShowsTheBanLayout() {
        val ivan = openProfile(8, "Ivan Petrov")
        waitUntil { "Ivan's page is blocked" in ivan.texts() }
    }

    @Test
    fun friendsRowOfAnotherUserOpensTheirFriends() {
        val ben = openProfile(2, "Ben Carter")
        // The row text joins the friend count and the mutual-friend count, so the whole string is
        // both awaited and tapped.
        waitUntil { "4 friends · 1 mutual friend" in ben.texts() }
        ben.click("4 friends · 1 mutual friend")
        val friends = startNext(ben)
        waitUntil { "Greta Lind" in friends.texts() }
        assertTrue(friends.texts().containsAll(listOf("Friends of Ben Carter", "Anna Meyer", "Clara Novak", "David Okafor")))
    }

    @Test
    fun friendRequestWithMessageIsSentThenCancelled() {
        val emma = openProfile(5, "Emma Schulz")
        emma.click("Add friend")
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.friend_request_input)!!.setText("Hi Emma")
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        waitUntil { "Request sent" in emma.texts() }
        // single also proves exactly one request from 1 to 5 exists, carrying the typed message.
        assertEquals("Hi Emma", requests().single { it.getInt("from") == 1 && it.getInt("to") == 5 }.getString("text"))
        // friendStatus 1 is what the shown profile holds once the request is out.
        assertEquals(1, emma.profile().profile.friendStatus)
        // The answer suggests Emma's friends; hiding the row rebuilds the page without it.
        waitUntil { "People you may know" in emma.texts() && "Greta Lind" in emma.texts() }
        emma.click("Hide")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("People you may know" in emma.texts())

        // Tapping the sent-request button opens a popup whose cancel item withdraws the request
        // from the server.
        emma.click("Request sent")
        choose("Cancel request")
        waitUntil { "Add friend" in emma.texts() }
        assertTrue(requests().none { it.getInt("from") == 1 && it.getInt("to") == 5 })
        assertEquals("Friend request cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blockAndUnblockFromActionsMenu() {
        val emma = openProfile(5, "Emma Schulz")
        // The actions anchor opens the popup; Block then needs the dialog's confirmation.
        emma.findViewById<android.view.View>(R.id.profile_actions_anchor).performClick()
        choose("Block")
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        waitUntil { emma.profile().profile.blacklisted }
        // Anna's (1) blacklist already holds 6, so blocking 5 appends it: [6, 5]; unblocking below
        // leaves [6].
        assertEquals(listOf(6, 5), ids("blacklists", 1))
        assertEquals("Emma Schulz is blocked", ShadowToast.getTextOfLatestToast())

        emma.findViewById<android.view.View>(R.id.profile_actions_anchor).performClick()
        choose("Unblock")
        waitUntil { !emma.profile().profile.blacklisted }
        assertEquals(listOf(6), ids("blacklists", 1))
    }

    @Test
    fun blockedUserAnswerOffersUnblockAndRetry() {
        // Farid, uid 6, is in Anna's blacklist from the start, so the answer to Add friend is a
        // dialog offering to unblock.
        val farid = openProfile(6, "Farid Haddad")
        farid.click("Add friend")
        // The dialog comes from the server's answer, so it is awaited instead of read at once.
        waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        val dialog = latestDialog()
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("You have blocked Farid Haddad"))
        // Confirming unblocks and repeats the request: the blacklist ends empty and a request from
        // 1 to 6 exists.
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        waitUntil { "Request sent" in farid.texts() }
        assertEquals(emptyList<Int>(), ids("blacklists", 1))
        assertTrue(requests().any { it.getInt("from") == 1 && it.getInt("to") == 6 })
    }

    @Test
    fun addFriendErrorsAreExplained() {
        val greta = openProfile(7, "Greta Lind")
        greta.click("Add friend")
        // Confirming the add-friend dialog sends the request; the error dialog that answers makes
        // two AlertDialogs.
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        waitUntil { ShadowDialog.getShownDialogs().count { it is AlertDialog } == 2 }
        assertEquals("You can't add Greta Lind: she has blocked you", latestDialog().findViewById<TextView>(android.R.id.message)!!.text)
        // Without an answer from the server the generic message is shown.
        val closed = ApiServer.start(0).also { it.stop() }
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("api_host", closed.url).commit()
        greta.click("Add friend")
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // Dialogs are not cleared between tries: a request dialog and an error dialog for each try
        // make four.
        waitUntil { ShadowDialog.getShownDialogs().count { it is AlertDialog } == 4 }
        assertEquals("Something went wrong. Try again later.", latestDialog().findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun reportFromActionsMenuReachesTheServer() {
        val emma = openProfile(5, "Emma Schulz")
        emma.findViewById<android.view.View>(R.id.profile_actions_anchor).performClick()
        choose("Report")
        val report = startNext(emma)
        report.click("Spam")
        waitUntil { report.isFinishing }
        val stored = state().getJSONArray("reports").getJSONObject(0)
        // from, user_id and reason are compared as one list.
        assertEquals(listOf(1, 5, "spam"), listOf(stored.getInt("from"), stored.getInt("user_id"), stored.getString("reason")))
    }

    @Test
    fun milkshakeMenuButtonOpensTheSideMenu() {
        // The milkshake preference is set before the main screen is built, so that build sees it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("milkshake", true).commit()
        startMain()
        (main.findViewById<android.view.View>(R.id.profile_menu_icon).parent as android.view.View).performClick()
        val drawer = main.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)
        // The drawer moves in scroller steps: 100 frames of 16 ms advance the clock 1.6 s, and
        // computeScroll after each frame applies the step.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
    }

    @Test
    fun unreadMessagesOnTheServerShowOnTheMenuBadge() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("milkshake", true).commit()
        // One message from 2 to 1 is added before start, so the first load already counts it.
        synchronized(server.state()) { server.state().getJSONArray("messages").put(JSONObject().put("id", 1).put("from_id", 2).put("peer_id", 1).put("text", "Hi")) }
        startMain()
        val badge = main.findViewById<TextView>(R.id.profile_menu_counter)
        // The badge must be both visible and showing 1.
        waitUntil { badge.visibility == android.view.View.VISIBLE && badge.text == "1" }
    }

    @Test
    fun acceptingARequestMakesFriendsAndTellsTheRequestCounter() {
        val david = openProfile(4, "David Okafor")
        david.click("Accept request")
        waitUntil { "Friends" in david.texts() }
        // Both server lists are checked: David's (4) holds 2 and Anna's (1) holds 4.
        assertTrue(2 in ids("friends", 4) && 4 in ids("friends", 1))
        // The counter broadcast reaches a receiver registered, as the app's screens register it, with the data permission.
        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.hasExtra("decrease") }
        var received: Intent? = null
        RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received = intent
            }
        }, IntentFilter(sent.action), "com.dalsaza.lite.permission.ACCESS_DATA", null)
        // Called directly so that a new broadcast is sent after the receiver is registered.
        com.dalsaza.lite.data.Friends.notifyRequestsDecreased()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(received!!.getBooleanExtra("decrease", false))
    }

    @Test
    fun removingAFriendAsksFirstAndLeavesThemFollowing() {
        val clara = openProfile(3, "Clara Novak")
        // The shown profile object is kept to tell when a reload has replaced it.
        val shown = clara.profile().profile
        clara.click("Friends")
        choose("Remove from friends")
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // The removal reloads the profile; its rows are rebuilt before the next test starts.
        waitUntil { clara.profile().profile !== shown && "Accept request" in clara.texts() }
        // Removal drops 3 from Anna's friends and leaves a request from 3 to 1, which is why the
        // button reads Accept request.
        assertFalse(3 in ids("friends", 1))
        assertTrue(requests().any { it.getInt("from") == 3 && it.getInt("to") == 1 })
    }

    @Test
    fun closedProfileLoadsMutualFriendsAndRebuildsItsRows() {
        val greta = openProfile(7, "Greta Lind")
        // mutualFriends goes from null to a list once loaded; the extra idle lets the rows rebuilt
        // from it lay out.
        waitUntil { greta.profile().profile.mutualFriends != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(greta.texts().toString(), "3 friends · 2 mutual friends" in greta.texts())
        // Both mutual friends come with an empty photo string.
        assertEquals(listOf("", ""), greta.profile().profile.mutualFriends!!.map { it.photo })
    }

    @Test
    fun editingOwnShortAddressChangesTheTitle() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("milkshake", true).commit()
        startMain()
        // The current short address shows on screen before editing.
        waitUntil { "anna.meyer" in main.texts() }
        main.click("Set short address")
        val settings = startNext(main)
        val input = editText(settings.window.decorView)!!
        input.setText("anna.rides")
        settings.click("Save")
        waitUntil { settings.isFinishing }
        // returnResult hands the settings result back to main, which then shows the new address.
        settings.returnResult()
        waitUntil { "anna.rides" in main.texts() }
        // users[0] is Anna's record on the server.
        assertEquals("anna.rides", state().getJSONArray("users").getJSONObject(0).getString("screen_name"))
    }

    /**
     * Depth-first search in child order returns the first EditText found, or null when the tree
     * has none.
     */
    private fun editText(view: android.view.View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }
}
