/*
 * Tests the notifications feed against seeded server data. It covers the order with an unread
 * divider, marking items read on pause, row action buttons, a payment event, and expanding long
 * text. openNotifications builds the FragmentWrapperActivity from the intent the main screen
 * started. It uses an ActivityController so tests can pause and resume the screen, and waits for a
 * known row before returning. headers lists the expected row titles in display order, and the
 * helper of the same name filters a screen's texts down to those titles.
 */
package com.vk.notifications

import com.dalsaza.lite.tapMenuEntry
import android.os.Looper
import android.text.Spanned
import android.widget.ListView
import android.widget.TextView
import apiserver.ApiServer
import com.dalsaza.lite.ExpandTextSpan
import com.dalsaza.lite.FragmentWrapperActivity
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.MenuCountersState
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import common.rx.bus.RxBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * User 1's notifications object; getJSONObject throws if it is missing.
     */
    private fun mine() = server.state().getJSONObject("notifications").getJSONObject("1")

    /** Opens "Notifications" from the main screen's side menu; the list shows once loaded. */
    private fun openNotifications(): ActivityController<FragmentWrapperActivity> {
        // -1 is a value no real count takes, so the wait below can tell when the main screen has
        // set one.
        MenuCountersState.setNotificationsCount(-1)
        val main = tapMenuEntry("Notifications")
        // The main screen's counters arrive first, so they don't overwrite what the list sets.
        waitUntil { MenuCountersState.getNotificationsCount() != -1 }
        // setup takes the activity through create, start and resume.
        val controller = Robolectric.buildActivity(FragmentWrapperActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        waitUntil { "Emma Schulz liked your photo" in controller.get().texts() }
        return controller
    }

    /**
     * "Viewed" is the divider between unread and read rows. The follower row exists only after the
     * return test adds it.
     */
    private val headers = listOf(
        "David Okafor tagged you in a photo", "David Okafor sent you a friend request", "Viewed",
        "David Okafor commented on your post", "Ben Carter invites you to Night Sky Photography",
        "Emma Schulz liked your photo", "New follower: Ben Carter"
    )

    private fun headers(controller: ActivityController<FragmentWrapperActivity>) = controller.get().texts().filter { it in headers }

    @Test
    fun showsNewestFirstWithUnreadDivider() {
        val screen = openNotifications()
        // dropLast removes the follower row, which is not seeded. Opening the feed brings the
        // shared counter to 0.
        assertEquals(headers.dropLast(1), headers(screen))
        assertEquals(0, MenuCountersState.getNotificationsCount())
    }

    @Test
    fun leavingMarksReadAndNewOnesShowOnReturn() {
        val screen = openNotifications()
        // A nonzero count lets the checks below show that pausing clears it.
        MenuCountersState.setNotificationsCount(2)
        screen.pause()
        // Pausing reports the read time, which the server stores as 1700000500.
        waitUntil { mine().getInt("read_time") == 1700000500 }
        waitUntil { MenuCountersState.getNotificationsCount() == 0 }
        // Once all items are read, the divider row goes away.
        waitUntil { "Viewed" !in screen.get().texts() }

        // Item 20 has a time of 1700000600, later than the stored read time, so it comes back as
        // unread.
        synchronized(server) {
            mine().getJSONArray("items").put(JSONObject().put("id", 20).put("time", 1700000600).put("header", "New follower: Ben Carter"))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.resume()
        waitUntil { "New follower: Ben Carter" in screen.get().texts() }
        // On return, the new row comes first, then the divider, then the rows already read.
        assertEquals(listOf("New follower: Ben Carter", "Viewed", "David Okafor tagged you in a photo"), headers(screen).take(3))
    }

    @Test
    fun acceptingFriendRequestAcceptsOnServerAndShowsStatus() {
        val screen = openNotifications()
        screen.get().click("Accept")
        waitUntil { "Friend request accepted" in screen.get().texts() }
        assertTrue("Accept" !in screen.get().texts())
        // Accepting empties the server's friend requests. The next line checks, as a substring,
        // that 4 is among user 1's friends.
        assertEquals("[]", server.state().getJSONArray("friend_requests").toString())
        assertTrue(server.state().getJSONObject("friends").getJSONArray("1").toString().contains("4"))
    }

    @Test
    fun failedActionShowsServerErrorAndLeavesRow() {
        val screen = openNotifications()
        // Emptying photo_tags makes the confirm request fail. The server's error mentions tag_id,
        // and the toast shows it.
        server.state().put("photo_tags", org.json.JSONArray())
        screen.get().click("Confirm")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("tag_id"))
        assertTrue("Tag confirmed" !in screen.get().texts())
    }

    @Test
    fun rowButtonsRunTheirRequests() {
        val screen = openNotifications()
        val activity = screen.get()
        activity.click("Join")
        waitUntil { "Accepted" in activity.texts() }
        // first throws if group 1005 is missing. The membership check is a substring match on the
        // members array.
        val group = server.state().getJSONArray("groups").let { g -> (0 until g.length()).map { g.getJSONObject(it) } }.first { it.getInt("id") == 1005 }
        assertTrue(group.getJSONArray("members").toString().contains("1"))
        activity.click("Hide")
        waitUntil { "Notification hidden" in activity.texts() }
        assertTrue(!mine().toString().contains("commented on your post"))

        // Scrolling to the last adapter position brings the later rows, such as Agree and Reply,
        // on screen.
        val list = activity.findViewById<com.vk.lists.RecyclerPaginatedView>(R.id.rpb_list).recyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { "Agree" in activity.texts() }
        activity.click("Reply")
        waitUntil { "Message sent" in activity.texts() }
        // The reply is stored as the first message, with the text "Thanks!".
        assertEquals("Thanks!", server.state().getJSONArray("messages").getJSONObject(0).getString("text"))
        activity.click("Agree")
        waitUntil { "You moderate it now" in activity.texts() }
        activity.click("Share")
        // Share starts the posting screen asynchronously, so the test waits for the started intent
        // before calling startNext.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val posting = startNext(activity)
        assertEquals("Look at this", posting.intent.getBundleExtra(FragmentWrapperActivity.KEY_ARGS)!!.getString("text"))
        posting.click("Post")
        waitUntil { posting.isFinishing }
        // The post is stored with owner_id -1003.
        assertEquals(-1003, server.state().getJSONArray("wall_posts").getJSONObject(0).getInt("owner_id"))
    }

    @Test
    fun paymentResultShowsOnItsNotification() {
        val screen = openNotifications()
        val list = screen.get().findViewById<com.vk.lists.RecyclerPaginatedView>(R.id.rpb_list).recyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { "Ben Carter sent you a money transfer" in screen.get().texts() }
        // The transfer event for 501 arrives through RxBus, not from the server, and updates that
        // notification's status.
        RxBus.instance.post(NotificationsPresenter.PaymentNotificationEvent.createTransferEvent(501))
        waitUntil { "Transfer accepted" in screen.get().texts() }
    }

    @Test
    fun moreLinkExpandsLongText() {
        val screen = openNotifications()
        val text = screen.get().texts().first { it.startsWith("Great ride today!") }
        // Collapsed text ends with "… more". The text must carry exactly one ExpandTextSpan, or
        // single throws.
        assertTrue(text.endsWith("… more"))
        val view = screen.get().viewWithText(text) as TextView
        (view.text as Spanned).getSpans(0, view.text.length, ExpandTextSpan::class.java).single().onClick(view)
        // The expanded text ends with "worth a stop. ", including the trailing space.
        waitUntil { screen.get().texts().any { it.startsWith("Great ride today!") && it.endsWith("worth a stop. ") } }
    }
}
