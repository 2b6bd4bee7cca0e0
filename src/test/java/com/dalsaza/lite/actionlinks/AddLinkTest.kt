package com.dalsaza.lite.actionlinks

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.actionlinks.views.fragments.add.AddLinkFragment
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddLinkTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openFromMenu(): Activity {
        val main = tapMenuEntry("Add action link")
        return startNext(main)
    }

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun typedLinkIsCheckedAfterPauseAndSearchedCommunityGivesItsLink() {
        val screen = openFromMenu()
        val field = screen.findViewById<EditText>(R.id.link_search)
        field.setText("https://example.org/shop")
        waitUntil { screen.shown(R.id.link_row) && screen.findViewById<View>(R.id.link_action).isEnabled }
        assertFalse(screen.shown(R.id.link_error))

        field.setText("https://example.org/club999")
        waitUntil { screen.shown(R.id.link_error) && "Page not found" in screen.texts() }
        assertFalse(screen.shown(R.id.link_row))

        field.setText("Bakers")
        waitUntil { "Weekend Bakers" in screen.texts() }
        screen.click("Weekend Bakers")
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getStringExtra(AddLinkFragment.KEY_LINK)!!.endsWith("/club1002"))
    }

    @Test
    fun hintShowsForVideoOnly() {
        val context = RuntimeEnvironment.getApplication()
        val video = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddLinkFragment.AddLinkNavigator(live = false).go(video)
        val videoScreen = startNext(video)
        assertTrue(videoScreen.shown(R.id.link_hint))
        AddLinkFragment.AddLinkNavigator(live = true).go(video)
        val liveScreen = startNext(video)
        assertFalse(liveScreen.shown(R.id.link_hint))
        assertTrue(context.getString(R.string.live_action_link_description) in liveScreen.texts())
    }
}
