/*
 * Tests the message push switch. It toggles the switch through its row and checks both the
 * preference's checked state and the "msg" value the server stores for user 1. It also checks that
 * a failed request puts the switch back and shows an error toast. switchOf reaches the preference
 * through the first fragment in the settings activity.
 */
package com.dalsaza.lite.general.fragments

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.content.Context
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.preference.TwoStatePreference
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PushSettingsTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openSettings(): Activity {
        val main = tapMenuEntry("Message notifications")
        return startNext(main).also { settings -> waitUntil { "Push notifications" in settings.texts() } }
    }

    /**
     * Casts the first fragment to NotificationsAdvancedSettingsFragment and throws if it is a
     * different fragment.
     */
    private fun switchOf(activity: Activity) = ((activity as FragmentActivity).supportFragmentManager.fragments
        .first() as NotificationsAdvancedSettingsFragment).switchPreference as TwoStatePreference

    /**
     * Null when push_settings or user 1's entry is missing. A missing "msg" key gives an empty
     * string.
     */
    private fun serverValue() = synchronized(server.state()) {
        server.state().optJSONObject("push_settings")?.optJSONObject("1")?.optString("msg")
    }

    @Test
    fun switchingPushOffSavesItOnTheServer() {
        val settings = openSettings()
        assertEquals("Message notifications", settings.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(switchOf(settings).isChecked)
        settings.click("Push notifications")
        waitUntil { serverValue() == "off" }
        assertFalse(switchOf(settings).isChecked)

        // A second tap sends "on", so the test covers both directions.
        settings.click("Push notifications")
        waitUntil { serverValue() == "on" }
        assertTrue(switchOf(settings).isChecked)
    }

    @Test
    fun failedRequestPutsTheSwitchBack() {
        val settings = openSettings()
        // The server is stopped after the screen has loaded, so only the toggle request fails. The
        // switch must end up checked again.
        server.stop()
        settings.click("Push notifications")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong. Try again later." }
        assertTrue(switchOf(settings).isChecked)
    }
}
