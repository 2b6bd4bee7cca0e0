/*
 * Tests the community notification screens. It covers adding a community through a picker with its
 * own settings, saving a switch immediately, turning a community off, putting a failed switch
 * back, deleting from the list, and the button that opens the system settings. sources reads user
 * 1's map on the server, keyed by community id and then by setting id. Settings screens finish
 * after a delay, so finishAfterDelay idles the looper before returnResult hands the result back to
 * the screen that opened them.
 */
package com.vk.notifications.settings

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.click
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.R
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommunityNotificationsTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Null when user 1 has no sources. Each community maps setting ids to booleans.
     */
    private fun sources() = server.state().getJSONObject("notification_sources").optJSONObject("1")

    /** Opens a side-menu entry of the main screen. */
    private fun openFromMenu(title: String): Activity {
        val main = tapMenuEntry(title)
        return startNext(main)
    }

    private fun openManager() = openFromMenu("Notifications from communities").also { manager ->
        waitUntil { "City Cycling Club" in manager.texts() }
    }

    /**
     * The switch is the second child of the row that holds its title.
     */
    private fun switchOf(activity: Activity, title: String) =
        (activity.viewWithText(title).parent as android.view.ViewGroup).getChildAt(1) as SwitchCompat

    /**
     * Each round of the wait advances the main looper by 100 ms, until the delayed finish has run.
     */
    private fun finishAfterDelay(activity: Activity) {
        waitUntil {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.isFinishing
        }
    }

    @Test
    fun addsCommunityThroughPickerWithItsSettings() {
        val manager = openManager()
        manager.click("Add community")
        val picker = startNext(manager)
        waitUntil { "Weekend Bakers" in picker.texts() }
        picker.click("Weekend Bakers")
        val settings = startNext(picker)
        waitUntil { "Live videos" in settings.texts() }
        assertFalse("the Other section has no items", "Other" in settings.texts())
        switchOf(settings, "Live videos").performClick()
        // performIdentifierAction returns true only if the done action was handled.
        assertTrue(settings.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.done, 0))
        waitUntil { sources().has("1002") }
        // Setting "2" is on because of the tap. Setting "1" is stored as on without being touched.
        assertTrue(sources().getJSONObject("1002").getBoolean("2"))
        assertTrue(sources().getJSONObject("1002").getBoolean("1"))
        finishAfterDelay(settings)

        // Returning the settings result makes the picker finish, and the picker's result then adds
        // the community to the manager's list.
        settings.returnResult()
        assertTrue(picker.isFinishing)
        picker.returnResult()
        waitUntil { "Weekend Bakers" in manager.texts() }
    }

    @Test
    fun switchOfAddedCommunityIsSavedAtOnceAndDisableRemovesIt() {
        val manager = openManager()
        manager.click("City Cycling Club")
        val settings = startNext(manager)
        waitUntil { "New posts" in settings.texts() }
        // For a community that is already added, the done action stays hidden, because each switch
        // is saved as soon as it changes.
        assertFalse(settings.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.done).isVisible)
        switchOf(settings, "Event reminders").performClick()
        waitUntil { sources().getJSONObject("1001").getBoolean("3") }

        // Turning notifications off asks for confirmation first. Confirming removes community 1001
        // on the server.
        settings.viewWithText(settings.getString(R.string.vk_notification_disable)).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !sources().has("1001") }
        finishAfterDelay(settings)
        settings.returnResult()
        waitUntil { "City Cycling Club" !in manager.texts() }
    }

    @Test
    fun failedSwitchIsPutBack() {
        val manager = openManager()
        manager.click("City Cycling Club")
        val settings = startNext(manager)
        waitUntil { "Live videos" in settings.texts() }
        server.stop()
        val switch = switchOf(settings, "Live videos")
        switch.performClick()
        // The switch flips at once. Because the server is stopped, the request fails, the switch
        // turns back on, and a network error toast appears.
        assertFalse(switch.isChecked)
        waitUntil { switch.isChecked }
        assertEquals(settings.getString(R.string.vk_common_network_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletesCommunityFromListAfterConfirmation() {
        val manager = openManager()
        // The action button opens a popup menu. The item with id 1 is invoked through the popup's
        // listener.
        manager.findViewById<android.view.View>(R.id.action).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(1))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue("asks first", dialog.isShowing)
        assertTrue(sources().has("1001"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { "City Cycling Club" !in manager.texts() }
        assertFalse(sources().has("1001"))
        // Removing the last community leaves the placeholder row.
        assertTrue("the last one gone, the placeholder row shows", "No communities yet" in manager.texts())
    }

    @Test
    fun enableOpensSystemNotificationSettings() {
        val notifications = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With app notifications turned off, the settings screen shows an enable button next to
        // the count of one community.
        shadowOf(notifications).setNotificationsEnabled(false)
        val screen = openFromMenu("Notification settings")
        waitUntil { "1 community" in screen.texts() }
        screen.findViewById<android.view.View>(R.id.button).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        // The enable button sends the user to the system's app notification settings, with this
        // app's package in EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(screen.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
