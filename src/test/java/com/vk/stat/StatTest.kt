/*
 * Drives Stat and StatStorage through the shadowed connectivity manager and reads back what the
 * local API server received in its stats_events array. The tests switch the active network between
 * none, mobile and Wi-Fi. They check that realtime events leave on a mobile connection and that
 * events saved offline are kept in stat_events.json in the app's files directory. They also check
 * that a non-realtime batch waits on mobile and leaves only on Wi-Fi.
 */
package com.vk.stat

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import apiserver.ApiServer
import com.dalsaza.lite.data.Analytics
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class StatTest {
    private lateinit var server: ApiServer
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use shadows the connectivity service as it is now rather than once at
     * construction.
     */
    private val connectivity get() = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The received events as JSON text, or "[]" while the server has none, so tests compare whole
     * arrays as strings.
     */
    private fun received() = synchronized(server.state()) { server.state().optJSONArray("stats_events")?.toString() ?: "[]" }

    /**
     * Marks a connected, available network of the given type as active, with subtype 0.
     */
    private fun network(type: Int) = connectivity.setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    @Test
    fun realtimeEventsAreSavedAndSent() {
        network(ConnectivityManager.TYPE_MOBILE)
        Stat.save(true, """[{"e":"open"}]""")
        waitUntil { received() == """[{"e":"open"}]""" }
    }

    @Test
    fun eventsWaitOfflineAndBatchesWaitForUnmeteredNetwork() {
        connectivity.setActiveNetworkInfo(null)
        Stat.save(true, """[{"e":"offline"}]""")
        // The file appearing shows that the offline event was stored locally instead of being sent
        // or dropped.
        waitUntil { java.io.File(context.filesDir, "stat_events.json").exists() }
        network(ConnectivityManager.TYPE_MOBILE)
        Stat.save(false, """[{"e":"bulk"}]""")
        Stat.flush()
        // A fixed pause, because the check is that nothing arrives and there is no event to wait
        // for.
        Thread.sleep(500)
        assertEquals("[]", received())
        network(ConnectivityManager.TYPE_WIFI)
        Stat.flush()
        waitUntil { received() == """[{"e":"offline"},{"e":"bulk"}]""" }
        // A second flush after delivery must not send the same events again, so the array stays at
        // two.
        Stat.flush()
        Thread.sleep(300)
        assertEquals("""[{"e":"offline"},{"e":"bulk"}]""", received())
    }

    @Test
    fun eventsKeptOfflineLeaveWithTheNextEventOnceTheBatchIsFullOnWifi() {
        connectivity.setActiveNetworkInfo(null)
        // Each event is committed while there is no network.
        repeat(StatStorage.BATCH_SIZE) { Analytics.event("offline$it").commit() }
        // Waits until the offline events have reached the file before switching to Wi-Fi, so only
        // the next event can trigger the send.
        waitUntil { java.io.File(context.filesDir, "stat_events.json").let { it.exists() && it.readText().contains("offline9") } }
        network(ConnectivityManager.TYPE_WIFI)
        Analytics.event("online").commit()
        // Splitting the text on the "e" key gives one more piece than there are events. BATCH_SIZE
        // + 2 pieces therefore means every offline event plus the online one. For example, a
        // BATCH_SIZE of 10 gives 11 events and 12 pieces.
        waitUntil { received().split("\"e\"").size == StatStorage.BATCH_SIZE + 2 }
        // The new event leads the sent array, and the kept events follow it, starting with the
        // first one saved.
        assertEquals(true, received().startsWith("""[{"e":"online"},{"e":"offline0"}"""))
    }
}
