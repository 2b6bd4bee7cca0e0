/*
 * Exercises the friends data layer against a local API server, covering four behaviours. Friends
 * load into a caller's list and into the cache. List changes are broadcast to receivers registered
 * with the app's data permission. Users are fetched by id from the network once and then served
 * from memory. Case-form names are kept apart from plain ones. Friends and Cache keep state
 * between tests, so each test starts its own server and stops it in finally.
 */
package com.dalsaza.lite.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.dalsaza.lite.cache.Cache
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.waitUntil
import com.vk.dto.user.UserProfile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    @Test
    fun friendsLoadOnTheBackgroundPoolAndChangesReachTheAppsReceivers() {
        val server = startApiServer()
        try {
            // The friends cache is static: drop what earlier tests of this run loaded from their servers.
            Friends.clearCaches()
            Thread.sleep(300)
            val app = RuntimeEnvironment.getApplication()
            val friends = ArrayList<UserProfile>()
            // updateFriends runs on its own thread and fills the given list; the test waits for
            // that thread to end rather than for a callback, so both the list and the cache are
            // complete when checked.
            val caller = Thread { Friends.updateFriends(friends) }.apply { start() }
            waitUntil { !caller.isAlive }
            assertEquals(listOf("Ben Carter", "Clara Novak"), friends.map { it.fullName })
            assertEquals(listOf(2, 3), Cache.getFriends().map { it.uid })
            // Only the ending of the action is known here, so the full action string is taken from
            // a sent broadcast and reused below for an exact filter match.
            val changed = shadowOf(app).broadcastIntents.last { it.action!!.endsWith("FRIEND_LIST_CHANGED") }

            // A receiver registered with the app's data permission hears the list change.
            var heard = 0
            app.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    heard++
                }
            }, IntentFilter(changed.action), "com.dalsaza.lite.permission.ACCESS_DATA", null)
            // Removing uid 2 must send one more list-changed broadcast; idling the main looper
            // delivers it, and heard must count exactly one delivery.
            Friends.removeFriend(2)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, heard)
            assertEquals(listOf(3), Cache.getFriends().map { it.uid })
            // filterFriends keeps only ids still among the friends: 2 was just removed, so [2, 3]
            // becomes [3].
            assertEquals(listOf(3), Friends.filterFriends(arrayListOf(UserProfile().apply { uid = 2 }, UserProfile().apply { uid = 3 })).map { it.uid })
        } finally {
            server.stop()
        }
    }

    @Test
    fun usersByIdComeFromTheNetworkOnceThenFromMemory() {
        val server = startApiServer()
        val found = ArrayList<UserProfile>()
        try {
            // Id 0 yields no profile: three ids go in, two names come out, in request order.
            val caller = Thread { found.addAll(Friends.getUsersById(listOf(0, 5, 6))) }.apply { start() }
            waitUntil { !caller.isAlive }
            assertEquals(listOf("Emma Schulz", "Farid Haddad"), found.map { it.fullName })
        } finally {
            server.stop()
        }
        // With the server gone, the same users are still known.
        var again: List<UserProfile>? = null
        // The assertion follows at once, so this expects getUsers to call back before returning
        // when every id is already in memory; results keep the request order, 6 then 5.
        Friends.getUsers(listOf(6, 5)) { again = it }
        assertEquals(listOf("Farid Haddad", "Emma Schulz"), again!!.map { it.fullName })
    }

    @Test
    fun namesInACaseComeFromTheServer() {
        val server = startApiServer()
        try {
            var found: List<UserProfile>? = null
            Friends.getUsersWithCase(listOf(8), { found = it }, 1)
            waitUntil { found != null }
            assertEquals(listOf("Ivana Petrova"), found!!.map { it.fullName })
        } finally {
            server.stop()
        }
    }

    @Test
    fun namesInACaseOfALargeIdKeepItsOwnName() {
        val server = startApiServer()
        // (1 shl 24) + 9 is 16777225, a user added to the server only for this test, with
        // case-form names beside the plain ones.
        val uid = (1 shl 24) + 9
        try {
            synchronized(server.state()) {
                server.state().getJSONArray("users").put(JSONObject().put("id", uid).put("first_name", "Jonas").put("last_name", "Berg")
                    .put("first_name_gen", "Jonasa").put("last_name_gen", "Berga"))
            }
            // Loading the plain names first puts the user in memory, so the case lookup that
            // follows must still return the case-form names.
            var plain: List<UserProfile>? = null
            Friends.getUsers(listOf(uid)) { plain = it }
            waitUntil { plain != null }
            var found: List<UserProfile>? = null
            Friends.getUsersWithCase(listOf(uid), { found = it }, 1)
            waitUntil { found != null }
            assertEquals(listOf("Jonasa Berga"), found!!.map { it.fullName })
        } finally {
            server.stop()
        }
        // With the server gone, the remembered user still has the plain name, so the case-form
        // answer was not stored over it.
        assertEquals("Jonas Berg", Friends.findUser(uid)!!.fullName)
    }

    @Test
    fun aStoredUserComesOnceWhenTheNetworkFailsEveryTime() {
        // A user stored without a name is asked for again; the server cannot be reached.
        Cache.putUsers(listOf(UserProfile().apply { uid = 9028; fullName = "" }), true)
        // Starting a server and stopping it at once leaves nothing to answer, so every request for
        // 9028 fails.
        startApiServer().stop()
        var found: List<UserProfile>? = null
        Friends.getUsers(listOf(9028)) { found = it }
        waitUntil { found != null }
        // Despite the failures, the callback still gets the stored user, once.
        assertEquals(listOf(9028), found!!.map { it.uid })
    }
}
