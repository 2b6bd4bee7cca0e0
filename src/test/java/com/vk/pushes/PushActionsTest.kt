package com.vk.pushes

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.waitUntil
import com.vk.notifications.NotificationsFragment
import com.vk.pushes.notifications.PushNotification
import com.vk.pushes.receivers.NotificationActionsReceiver
import com.vk.pushes.receivers.NotificationActionsReceiver.Companion as R
import common.rx.bus.RxBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PushActionsTest {
    private lateinit var server: ApiServer
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val reloads = ArrayList<Any>()

    @Before
    fun setUp() {
        server = startApiServer()
        RxBus.instance.events.filter { it is NotificationsFragment.NotificationsReloadEvent }.subscribe { reloads.add(it) }
    }

    @After
    fun tearDown() = server.stop()

    /** Posts the push whose button sends the intent, as the app posts one. */
    private fun post(title: String) =
        PushNotification(context, NotificationChannelsController.CHANNEL_ACTIONS, "push", 7, title, "Tap to answer").postNotificationFor(context)

    private fun shownText() = shadowOf(manager.activeNotifications.single { it.tag == "push" && it.id == 7 }.notification).contentText

    private fun action(action: String) = Intent(action).setPackage(context.packageName)
        .putExtra(R.EXTRA_PUSH_TAG, "push").putExtra(R.EXTRA_PUSH_ID, 7).putExtra(R.EXTRA_TITLE, "Night Sky Photography")

    @Test
    fun joinFromPushJoinsOnServerAndRefreshesNotification() {
        post("Night Sky Photography")
        assertEquals("actions", manager.getNotificationChannel("actions").id)
        context.sendBroadcast(action(R.ACTION_GROUP_JOIN).putExtra(R.EXTRA_GROUP_ID, 1005))
        waitUntil { shownText() == "Done" }
        assertTrue(server.state().getJSONArray("groups").getJSONObject(4).getJSONArray("members").toString().contains("1"))
        assertEquals(1, reloads.size)
    }

    @Test
    fun failedPushActionShowsErrorAndLeavesNotification() {
        post("Photo tag")
        context.sendBroadcast(action(R.ACTION_TAG_CONFIRM).putExtra(R.EXTRA_OWNER_ID, 4).putExtra(R.EXTRA_PHOTO_ID, 78).putExtra(R.EXTRA_TAG_ID, 1))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("tag_id"))
        assertEquals("Tap to answer", shownText())
        assertEquals(0, reloads.size)
    }

    @Test
    fun confirmedTagRemovesNotification() {
        post("Photo tag")
        context.sendBroadcast(action(R.ACTION_TAG_CONFIRM).putExtra(R.EXTRA_OWNER_ID, 4).putExtra(R.EXTRA_PHOTO_ID, 77).putExtra(R.EXTRA_TAG_ID, 1))
        waitUntil { manager.activeNotifications.isEmpty() }
        assertEquals(true, server.state().getJSONArray("photo_tags").getJSONObject(0).getBoolean("confirmed"))
        assertEquals(1, reloads.size)
    }

    @Test
    fun replyFromMessagePushSendsAndClearsMessageNotifications() {
        PushNotification(context, NotificationChannelsController.CHANNEL_MESSAGES, "message", 9, "Ben Carter", "See you?").postNotificationFor(context)
        context.sendBroadcast(Intent(R.ACTION_MESSAGE_REPLY).setPackage(context.packageName)
            .putExtra(R.EXTRA_PUSH_ID, 9).putExtra(R.EXTRA_PEER_ID, 2).putExtra(R.EXTRA_MESSAGE, "Yes!"))
        waitUntil { manager.activeNotifications.none { it.tag == "message" } }
        assertEquals("Yes!", server.state().getJSONArray("messages").getJSONObject(0).getString("text"))
    }

    @Test
    fun openUrlFromPushOpensLinkAndCancelsNotifications() {
        post("News")
        context.sendBroadcast(action(R.ACTION_OPEN_URL).putExtra(R.EXTRA_URL, "https://example.org/news"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("https://example.org/news", shadowOf(context as android.app.Application).nextStartedActivity.dataString)
        assertTrue(manager.activeNotifications.isEmpty())
    }
}
