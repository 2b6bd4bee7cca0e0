/*
 * Runs the screen that lists friends from other networks against a local API server under
 * Robolectric. Each test starts a fresh server and points both network hosts in the shared
 * settings at it. It then opens the screen from the side menu and waits on the visible texts until
 * the server's answers have been rendered. Friend requests sent from the screen are read back from
 * the server's JSON state.
 */
package com.vk.socialgraph

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import apiserver.ApiServer
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.tapMenuEntry
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SocialGraphTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
        // Both hosts are written before any test opens the screen. The graph host is the same
        // server with a /graph suffix.
        settings().putString("twitter_api_host", server.url).putString("facebook_graph_host", server.url + "/graph").commit()
    }

    private fun settings() = RuntimeEnvironment.getApplication().getSharedPreferences(VKAccountManager.SETTINGS, Context.MODE_PRIVATE).edit()

    @After
    fun tearDown() = server.stop()

    private fun openScreen(): Activity = startNext(tapMenuEntry("Friends from other networks"))

    /**
     * Walks up two parents from the text view holding the name to reach its row, then looks up the
     * status label in that row. This only works while the name sits exactly two levels below the
     * row.
     */
    private fun addIconOf(screen: Activity, name: String) =
        (screen.viewWithText(name).parent.parent as ViewGroup).findViewById<View>(R.id.friend_status_label)

    /**
     * True once the server has recorded a friend request from uid 1 to uid. It reads the array
     * while holding the state object's monitor, as every state read in these tests does.
     */
    private fun requested(uid: Int) = synchronized(server.state()) {
        val requests = server.state().getJSONArray("friend_requests")
        (0 until requests.length()).any { requests.getJSONObject(it).let { r -> r.getInt("from") == 1 && r.getInt("to") == uid } }
    }

    @Test
    fun twitterFollowingsAndFollowersAreMatchedToUsers() {
        val screen = openScreen()
        waitUntil { "Twitter" in screen.texts() && "Ben Carter" in screen.texts() && "David Okafor" in screen.texts() }
        assertEquals("Write a message", addIconOf(screen, "Ben Carter").contentDescription)
    }

    @Test
    fun facebookFriendsAreMatchedToUsersAndAdded() {
        val screen = openScreen()
        waitUntil { "Facebook" in screen.texts() && "Emma Schulz" in screen.texts() && "Clara Novak" in screen.texts() }
        // One of the server's entries must never be listed, so not every returned friend gets a
        // row.
        assertFalse("Hugo Brandt" in screen.texts())
        addIconOf(screen, "Emma Schulz").performClick()
        // One click must both record the request on the server and hide the icon, so the wait
        // covers both.
        waitUntil { requested(5) && addIconOf(screen, "Emma Schulz").visibility == View.INVISIBLE }
    }

    @Test
    fun refusedTokensListNoTwitterContactsAndReportTheGraphError() {
        // Both stored tokens are set to a value the server refuses before the screen opens.
        settings().putString("twitter_token", "expired").putString("facebook_token", "expired").commit()
        val screen = openScreen()
        waitUntil { "Twitter" in screen.texts() && ShadowToast.getTextOfLatestToast() == "Something went wrong" }
        // The exact text list shows that only the heading and one section title were rendered,
        // with no contact rows.
        assertEquals(listOf("Friends from other networks", "Twitter"), screen.texts())
    }
}
