/*
 * Drives the people search screen, opened from the main menu, against a local API server. The
 * filters row stays hidden until the list is pulled down at its top, so a drag helper builds a
 * real touch gesture and a polling helper repeats it until the row shows. Tests then set gender
 * and age through the filter views and read the fragment's params or the visible rows. They also
 * check the server's friend requests and recent searches.
 */
package com.vk.search

import com.dalsaza.lite.tapMenuEntry
import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.waitUntil
import com.vk.search.fragment.PeopleSearchFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class PeopleSearchTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openSearch(): Activity {
        val main = tapMenuEntry("Search people")
        return startNext(main)
    }

    /**
     * Assumes the search fragment is the first fragment in the activity's support manager;
     * otherwise the cast fails.
     */
    private fun fragment(activity: Activity) =
        (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments[0] as PeopleSearchFragment

    private fun drag(list: RecyclerView, vararg ys: Float) {
        // Every event in the gesture shares this down time, so the list treats them as one drag.
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            // x stays at 100 and only y changes. Each event is recycled after dispatch and the
            // main looper is idled, so scrolling and its callbacks run before the next step.
            val e = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, 100f, y, 0)
            list.dispatchTouchEvent(e)
            e.recycle()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // DOWN at the first y, MOVE through each following one and UP at the last; the values 100
        // to 800 pull the list 700 pixels downward.
        send(MotionEvent.ACTION_DOWN, ys[0])
        for (y in ys.drop(1)) send(MotionEvent.ACTION_MOVE, y)
        send(MotionEvent.ACTION_UP, ys.last())
    }

    /** Pulls the list down at its top (again, while the row is still hidden) until the filters row shows. */
    private fun pullUntilFiltersShow(search: Activity, list: RecyclerView) = waitUntil {
        // Drags only while the filters row is absent and returns whether it shows now, so
        // waitUntil keeps retrying the pull.
        if ("Any gender" !in search.texts()) drag(list, 100f, 200f, 300f, 400f, 500f, 600f, 700f, 800f)
        "Any gender" in search.texts()
    }

    @Test
    fun pullAtTopRevealsFilters() {
        val search = openSearch()
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        waitUntil { "People" in search.texts() }
        assertFalse("Any gender" in search.texts())
        pullUntilFiltersShow(search, list)
    }

    @Test
    fun filtersKeepAgeRangeAndResetFromHeader() {
        val search = openSearch()
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        waitUntil { "People" in search.texts() }
        pullUntilFiltersShow(search, list)
        // Kept as a reference, because the filter views change this same params object in place.
        val params = fragment(search).params
        search.findViewById<android.view.View>(R.id.female).performClick()
        assertEquals(PeopleSearchParams.genderFemale, params.gender)
        val from = search.findViewById<Spinner>(R.id.age_from)
        val to = search.findViewById<Spinner>(R.id.age_to)
        // Spinner positions are ages minus ageOffset, so age 20 sits at position 20 - ageOffset.
        to.setSelection(20 - PeopleSearchParams.ageOffset)
        shadowOf(Looper.getMainLooper()).idle()
        // Raising the lower bound to 30, above the upper bound of 20, must move the upper spinner
        // up to 30 as well, so the range never inverts.
        from.setSelection(30 - PeopleSearchParams.ageOffset)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(30, params.ageFrom)
        assertEquals(30 - PeopleSearchParams.ageOffset, to.selectedItemPosition)
        search.findViewById<android.view.View>(R.id.clear).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Read again from the fragment after the header's clear button resets the filters.
        assertEquals(PeopleSearchParams.genderAny, fragment(search).params.gender)
        assertTrue(search.findViewById<android.view.View>(R.id.any_gender).isSelected)
    }

    /** Shows the filters, then chooses female, 20 to 30. */
    private fun filterWomen20to30(search: Activity) {
        val list = search.findViewById<RecyclerView>(R.id.search_list)
        waitUntil { "People" in search.texts() }
        pullUntilFiltersShow(search, list)
        search.findViewById<android.view.View>(R.id.female).performClick()
        search.findViewById<Spinner>(R.id.age_from).setSelection(20 - PeopleSearchParams.ageOffset)
        search.findViewById<Spinner>(R.id.age_to).setSelection(30 - PeopleSearchParams.ageOffset)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.row(name: String): android.view.View {
        val list = findViewById<RecyclerView>(R.id.search_list)
        // Searches only rows that are laid out; first() throws if no visible row contains the
        // name.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { com.dalsaza.lite.texts(it).contains(name) }
    }

    @Test
    fun filtersShowMatchingUsersAndAddSendsFriendRequest() {
        val search = openSearch()
        filterWomen20to30(search)
        // Both matching users must show and a non-matching one must not.
        waitUntil { "Emma Schulz" in search.texts() && "Clara Novak" in search.texts() && "Ben Carter" !in search.texts() }
        assertFalse("Greta Lind" in search.texts())
        // Tapping the row's friend label sends the request; the label is then hidden but keeps its
        // space, and the server gains a request from user 1 to user 5.
        search.row("Emma Schulz").findViewById<android.view.View>(R.id.friend_status_label).performClick()
        // Sent: the row no longer offers "Add to friends".
        waitUntil { search.row("Emma Schulz").findViewById<android.view.View>(R.id.friend_status_label).visibility == android.view.View.INVISIBLE }
        waitUntil {
            synchronized(server.state()) {
                val requests = server.state().getJSONArray("friend_requests")
                (0 until requests.length()).any { requests.getJSONObject(it).let { q -> q.getInt("from") == 1 && q.getInt("to") == 5 } }
            }
        }
    }

    @Test
    fun rowOpensProfileAndFriendIconOpensChat() {
        val search = openSearch()
        filterWomen20to30(search)
        waitUntil { "Clara Novak" in search.texts() }
        search.row("Clara Novak").performClick()
        val profile = startNext(search)
        // The profile opens with user id 3 in its arguments, and the server then records 3 as user
        // 1's only recent search.
        assertEquals(3, profile.intent.getBundleExtra(com.dalsaza.lite.FragmentWrapperActivity.KEY_ARGS)!!.getInt(com.vk.navigation.NavigatorKeys.ID))
        waitUntil { synchronized(server.state()) { server.state().optJSONObject("search_recents")?.optJSONArray("1")?.toString() == "[3]" } }
        // For this user the same friend label opens a chat instead of sending a request.
        search.row("Clara Novak").findViewById<android.view.View>(R.id.friend_status_label).performClick()
        val chat = startNext(search)
        waitUntil { "Chat with Clara Novak" in chat.texts() }
    }
}
