/*
 * Exercises the communities catalog screen against a local API server: search filtering, back
 * handling, load retry, the create action and voice search. A catalog is opened either through the
 * side menu (openFromMenu) or directly for a user id, by running the navigator's intent in
 * FragmentWrapperActivity. Tests change what later requests return by editing server.state() while
 * holding its lock.
 */
package com.vk.profile

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import apiserver.ApiServer
import com.dalsaza.lite.FragmentWrapperActivity
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.click
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.profile.catalog.CommunitiesCatalogFragment
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommunitiesCatalogTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * tapMenuEntry leaves the main activity, and startNext returns the catalog it started.
     */
    private fun openFromMenu(): Activity {
        val main = tapMenuEntry("Communities")
        return startNext(main)
    }

    private fun open(userId: Int): Activity = Robolectric.buildActivity(FragmentWrapperActivity::class.java,
        CommunitiesCatalogFragment.CatalogNavigator(userId).intent(RuntimeEnvironment.getApplication())).setup().get()

    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /**
     * Takes the first EditText in the window as the search field and throws if there is none.
     */
    private fun query(activity: Activity) = find(activity.window.decorView, EditText::class.java)!!

    @Test
    fun searchesByPartOfNameAndOpensTheCommunity() {
        val catalog = openFromMenu()
        waitUntil { "City Cycling Club" in catalog.texts() && "Managed" in catalog.texts() }
        // Leading and trailing spaces and capitals still match, so the query is trimmed and
        // matched without regard to case. The Managed section is hidden while a query is active.
        query(catalog).setText("  BAKERS ")
        waitUntil { catalog.texts().let { "Weekend Bakers" in it && "City Cycling Club" !in it && "Managed" !in it } }
        // A fragment from inside the name is enough to match.
        query(catalog).setText("cycl")
        waitUntil { catalog.texts().let { "City Cycling Club" in it && "Weekend Bakers" !in it } }
        catalog.click("City Cycling Club")
        val page = startNext(catalog)
        waitUntil { "City Cycling Club" in page.texts() }

        // The first back press only leaves the search and brings the Managed section back; the
        // second one finishes the activity.
        catalog.onBackPressed()
        assertFalse(catalog.isFinishing)
        waitUntil { "Managed" in catalog.texts() }
        catalog.onBackPressed()
        assertTrue(catalog.isFinishing)
    }

    @Test
    fun loadErrorRetriesTheWholeCatalog() {
        // The catalog for user 9 first ends in Retry. The user is then added, together with
        // membership of the group at index 1. After a retry the whole list loads again, and the
        // Retry control is gone.
        val catalog = open(9)
        waitUntil { "Retry" in catalog.texts() }
        // Server threads read this state concurrently, so it is edited under its own lock.
        synchronized(server.state()) {
            server.state().getJSONArray("users").put(JSONObject().put("id", 9).put("first_name", "Ivy").put("last_name", "Lane"))
            server.state().getJSONArray("groups").getJSONObject(1).put("members", JSONArray().put(9))
        }
        // Skips subtrees that are not visible, so only a shown Retry button can be found.
        fun retry(v: View): View? = if (v.visibility != View.VISIBLE) null
            else if (v is android.widget.Button && v.text == "Retry") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { retry(g.getChildAt(it)) } }
        retry(catalog.window.decorView)!!.performClick()
        waitUntil { "Weekend Bakers" in catalog.texts() && "Retry" !in catalog.texts() }
    }

    @Test
    fun createButtonOnlyOnOwnCatalogOpensCreation() {
        // The create action is gone on another user's catalog. On user 1's own catalog it opens
        // the creation screen, identified by its toolbar title.
        val other = open(2)
        waitUntil { "Night Sky Photography" in other.texts() }
        assertEquals(View.GONE, other.findViewById<View>(R.id.action).visibility)

        val own = open(1)
        waitUntil { "City Cycling Club" in own.texts() }
        own.findViewById<View>(R.id.action).performClick()
        val creation = startNext(own)
        assertEquals("Create community", find(creation.window.decorView, Toolbar::class.java)!!.title)
    }

    @Test
    fun voiceSearchNeedsRecognizerAndSearchesItsText() {
        val catalog = open(1)
        waitUntil { "City Cycling Club" in catalog.texts() }
        // With no activity resolving the recognizer intent, the lens shows a toast. Once one is
        // registered, the lens starts it for a result, and the first recognised phrase becomes the
        // query.
        catalog.findViewById<View>(R.id.lens).performClick()
        assertEquals("Voice search is not available", ShadowToast.getTextOfLatestToast())

        val recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(recognizer,
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "speech"; name = "Speech" } })
        catalog.findViewById<View>(R.id.lens).performClick()
        val request = shadowOf(catalog).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        shadowOf(catalog).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Night sky")))
        waitUntil { catalog.texts().let { "Night Sky Photography" in it && "City Cycling Club" !in it } }
    }
}
