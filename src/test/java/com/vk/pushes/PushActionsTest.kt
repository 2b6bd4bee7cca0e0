/*
 * Checks how push notifications react to their buttons and taps, under Robolectric with a local
 * API server for each test. Some tests post a notification directly with tag "push" and id 7, then
 * broadcast an action intent carrying that same tag and id so the receiver knows which
 * notification to update. Others feed a data message into the push service and act on the
 * notification it posts. Results are read from the notification manager, the server's JSON state,
 * toasts, and reload events collected from the event bus.
 */
package com.vk.pushes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PushActionsTest {
    private lateinit var server: ApiServer
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks the context for the service again.
     */
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Filled by the bus subscription made in setUp: a size of 1 means one reload followed a
     * successful action, and 0 means a failed action sent none.
     */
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

    /**
     * single() needs exactly one active notification with tag "push" and id 7, so it fails if that
     * notification was removed or doubled.
     */
    private fun shownText() = shadowOf(manager.activeNotifications.single { it.tag == "push" && it.id == 7 }.notification).contentText

    /**
     * setPackage limits the broadcast to this app's receivers; the tag and id extras must match
     * what post() used, or the receiver cannot find the notification.
     */
    private fun action(action: String) = Intent(action).setPackage(context.packageName)
        .putExtra(R.EXTRA_PUSH_TAG, "push").putExtra(R.EXTRA_PUSH_ID, 7).putExtra(R.EXTRA_TITLE, "Night Sky Photography")

    @Test
    fun joinFromPushJoinsOnServerAndRefreshesNotification() {
        post("Night Sky Photography")
        assertEquals("actions", manager.getNotificationChannel("actions").id)
        context.sendBroadcast(action(R.ACTION_GROUP_JOIN).putExtra(R.EXTRA_GROUP_ID, 1005))
        // On success the same notification is updated in place, with its text replaced by "Done".
        waitUntil { shownText() == "Done" }
        // The fifth group's serialized members array is checked only by substring, and exactly one
        // reload event must have been sent.
        assertTrue(server.state().getJSONArray("groups").getJSONObject(4).getJSONArray("members").toString().contains("1"))
        assertEquals(1, reloads.size)
    }

    /** Delivers a push with this data to the app's push service. */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(PushMessagingService::class.java).onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(*data)).build())

    private fun posted(tag: String) = manager.activeNotifications.single { it.tag == tag }.notification

    /**
     * Fails unless exactly one action has this title.
     */
    private fun Notification.button(title: String) = actions.single { it.title == title }

    @Test
    fun friendRequestPushAcceptedFromItsButton() {
        // The data message goes through the push service's onMessageReceived, and the notification
        // it posts is tagged with the message's type.
        push("type" to "friend_request", "title" to "David Okafor", "text" to "wants to be friends", "user_id" to "4")
        posted("friend_request").button("Accept").actionIntent.send()
        waitUntil { shadowOf(posted("friend_request")).contentText == "Done" }
        // Accepting keeps the sender's name as the title while the text turns to "Done".
        assertEquals("David Okafor", shadowOf(posted("friend_request")).contentTitle)
        assertTrue(server.state().getJSONObject("friends").getJSONArray("1").toString().contains("4"))
    }

    @Test
    fun failedPushActionShowsErrorAndLeavesNotification() {
        post("Photo tag")
        // The same request as the confirm test except for photo 78 instead of 77. The server
        // rejects it, the toast names tag_id, the notification keeps its original text and no
        // reload is sent.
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
        // A confirmed tag removes the notification instead of updating it.
        waitUntil { manager.activeNotifications.isEmpty() }
        assertEquals(true, server.state().getJSONArray("photo_tags").getJSONObject(0).getBoolean("confirmed"))
        assertEquals(1, reloads.size)
    }

    @Test
    fun messagePushAnsweredFromItsReplyButtonLeavesNoNotification() {
        push("type" to "message", "title" to "Ben Carter", "text" to "Are you there?", "peer_id" to "2")
        push("type" to "message", "title" to "Ben Carter", "text" to "See you?", "peer_id" to "2")
        // Two messages from the same peer are merged into one notification, with their texts
        // joined by a newline.
        assertEquals("Are you there?\nSee you?", shadowOf(posted("message")).contentText)
        val reply = posted("message").button("Reply")
        val answer = Intent()
        // addResultsToIntent stores the reply under the key the receiver reads; sending the action
        // with this fill-in intent delivers it as if it had been typed in the notification.
        android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, answer, Bundle().apply { putCharSequence(R.EXTRA_MESSAGE, "Yes!") })
        reply.actionIntent.send(context, 0, answer)
        waitUntil { manager.activeNotifications.isEmpty() }
        assertEquals("Yes!", server.state().getJSONArray("messages").getJSONObject(0).getString("text"))
        push("type" to "message", "title" to "Ben Carter", "text" to "Great", "peer_id" to "2")
        // Because the reply cleared the notification, a new message starts a fresh one that holds
        // only its own text.
        assertEquals("Great", shadowOf(posted("message")).contentText)
    }

    @Test
    fun linkPushOpensItsLinkWhenTapped() {
        push("type" to "link", "title" to "News", "text" to "Read more", "url" to "https://example.org/news")
        posted("link").contentIntent.send()
        // Idling the main looper lets the sent content intent start its activity, so it can be
        // read back.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("https://example.org/news", shadowOf(context as android.app.Application).nextStartedActivity.dataString)
        assertTrue(manager.activeNotifications.isEmpty())
    }
}
