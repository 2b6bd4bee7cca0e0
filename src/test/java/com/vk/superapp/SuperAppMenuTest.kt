/*
 * Drives the super-app menu against a local API server. Tapping the main screen's "Services" entry
 * loads the account's counters, and the opened menu then shows the balance and a badge on each
 * row. A top-up made directly on the server must then reach the open menu through the balance
 * queue.
 */
package com.vk.superapp

import com.dalsaza.lite.tapMenuEntry
import android.widget.ListView
import android.widget.TextView
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.MenuCountersState
import com.dalsaza.lite.R
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SuperAppMenuTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        // The queue manager is app-wide: drop one an earlier test left subscribed to its own server.
        base.sync.queue.VkQueueSyncManager.shutdown()
        server = startApiServer()
    }

    @After
    fun tearDown() {
        base.sync.queue.VkQueueSyncManager.shutdown()
        server.stop()
    }

    @Test
    fun theMenuShowsItsCountersAndABalanceEventUpdatesTheWidget() {
        // Zeroing the shared counters first means the wait below passes only once the server's
        // value has loaded, not on a value left over from another test.
        MenuCountersState.setCounters(0, 0, 0, 0)
        val main = tapMenuEntry("Services")
        // The main screen loads the account's counters: one friend request on the server.
        waitUntil { MenuCountersState.getFriendRequestsCount() == 1 }
        val screen = startNext(main)
        waitUntil { "Balance: 2500 EUR" in screen.texts() }
        val friendsRow = screen.viewWithText("Friends").parent as android.view.ViewGroup
        assertEquals("1", friendsRow.findViewById<TextView>(R.id.menu_item_badge).text.toString())
        val messagesRow = screen.viewWithText("Messages").parent as android.view.ViewGroup
        // While Friends shows a count of 1, the Messages row must keep its badge hidden.
        assertTrue(messagesRow.findViewById<TextView>(R.id.menu_item_badge).visibility != android.view.View.VISIBLE)

        // Once the menu's subscription to the balance queue stands, the balance changes elsewhere and its
        // queue event reaches the open menu.
        waitUntil {
            // The lock on the server's state is held while reading. Waiting for a queue key mapped
            // to pay_balance_1 means the top-up is sent only once the menu listens, so its event
            // is not lost.
            synchronized(server.state()) {
                val keys = server.state().optJSONObject("queue_keys")
                keys != null && keys.keys().asSequence().any { keys.getString(it) == "pay_balance_1" }
            }
        }
        // Adds 500 to user 1's balance on the server, and 2500 + 500 gives the 3000 EUR the menu
        // must then show.
        URL("${server.url}/method/pay.topUp?access_token=token-user-1&amount=500").readText()
        waitUntil { "Balance: 3000 EUR" in screen.texts() }
    }
}
