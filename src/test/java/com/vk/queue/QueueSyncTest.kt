/*
 * Exercises the queue sync manager against a local API server. A subscription registers a queue
 * key on the server, a server-side change such as marking a notification read sends an event, and
 * the event's count reaches the subscriber's callback. The callbacks fill two synchronized lists
 * that the test thread polls, or reads after a short sleep. The manager is shut down after each
 * test, before the server stops.
 */
package com.vk.queue

import apiserver.ApiServer
import base.sync.queue.VkQueueSyncManager
import com.dalsaza.lite.startApiServer
import com.vk.bridges.AuthBridge
import com.vk.bridges.AccountStore
import com.dalsaza.lite.waitUntil
import com.vk.api.notifications.NotificationsMarkAsRead
import com.vk.api.notifications.NotificationsHide
import lib.common.queue.events.QueueEvent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class QueueSyncTest {
    private lateinit var server: ApiServer
    /**
     * Synchronized because the callbacks may add to these lists off the test thread while the test
     * reads them.
     */
    private val counts = Collections.synchronizedList(ArrayList<Int>())
    private val errors = Collections.synchronizedList(ArrayList<Throwable>())

    /** The unread counter the server sends on the user's notifications queue. */
    private class CounterEvent(userId: Int) : QueueEvent<Int>("notifications_$userId") {
        // CounterEvent(1) listens on the queue "notifications_1" and turns each event into its
        // "count" value.
        override fun parse(json: JSONObject) = json.getInt("count")
    }

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() {
        VkQueueSyncManager.shutdown()
        server.stop()
    }

    /**
     * The number of keys in the server's queue_keys object, read under the state object's lock; 0
     * before any subscription.
     */
    private fun subscribed() = synchronized(server.state()) { server.state().optJSONObject("queue_keys")?.length() ?: 0 }

    @Test
    fun serverEventReachesSubscriberUntilCancelled() {
        val signal = VkQueueSyncManager.subscribe(CounterEvent(1), "test", { counts.add(it) }, { errors.add(it) })
        waitUntil { subscribed() == 1 }
        NotificationsMarkAsRead(7).execSync()
        waitUntil { counts.isNotEmpty() }
        // After notification 7 is marked read, the single count delivered is 0.
        assertEquals(listOf(0), counts)

        signal.cancel()
        NotificationsHide(1).execSync()
        // An event that must not come cannot be awaited, so a fixed pause gives it time to arrive
        // before the test checks that none did.
        Thread.sleep(300)
        assertEquals(listOf(0), counts)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun logoutEndsTheSync() {
        VkQueueSyncManager.subscribe(CounterEvent(1), null, { counts.add(it) }, { errors.add(it) })
        waitUntil { subscribed() == 1 }
        Thread.sleep(200)
        AuthBridge.getInstance().logout(AccountStore.INSTANCE)
        // Signed in again on the server: a sync still running would now get the event.
        synchronized(server.state()) { server.state().getJSONArray("users").getJSONObject(0).put("token", "token-user-1") }
        // Sent straight to the server with the restored token, outside the logged-out app; neither
        // a count nor an error may follow.
        URL("${server.url}/method/notifications.hide?access_token=token-user-1&notification_id=7").readText()
        Thread.sleep(500)
        assertTrue(counts.isEmpty() && errors.isEmpty())
    }

    @Test
    fun refusedQueueFailsOnlyItsSubscriber() {
        VkQueueSyncManager.subscribe(CounterEvent(2), null, { counts.add(it) }, { errors.add(it) })
        // The second subscriber stores its count negated, so a count of 1 for user 1 shows up as
        // -1 and cannot be mistaken for the refused subscriber's callback.
        VkQueueSyncManager.subscribe(CounterEvent(1), null, { counts.add(-it) }, { errors.add(it) })
        // Refusing user 2's queue fails only that subscriber, while user 1's key stays registered
        // on the server.
        waitUntil { errors.isNotEmpty() && subscribed() == 1 }
        assertTrue(errors.single().message!!.contains("not your queue"))
        NotificationsHide(7).execSync()
        waitUntil { counts.isNotEmpty() }
        assertEquals(listOf(-1), counts)
    }

    @Test
    fun refusedSubscriberIsNotCheckedAgainByALaterSubscribe() {
        VkQueueSyncManager.subscribe(CounterEvent(2), null, { counts.add(it) }, { errors.add(it) })
        waitUntil { errors.isNotEmpty() }
        VkQueueSyncManager.subscribe(CounterEvent(1), null, { counts.add(-it) }, { errors.add(it) })
        waitUntil { subscribed() == 1 }
        NotificationsHide(7).execSync()
        waitUntil { counts.isNotEmpty() }
        // Still one error: the later subscribe does not report the already refused subscriber
        // again.
        assertEquals(1, errors.size)
    }
}
