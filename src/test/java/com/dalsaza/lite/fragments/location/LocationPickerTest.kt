/*
 * Drives the place picker end to end under Robolectric against an API server that is started
 * before each test and stopped after it. Each test opens the picker from the side menu and waits
 * until asynchronously loaded rows show up in the activity's texts. It then checks one of three
 * things: the result intent the picker finishes with, the items in the list adapter, or the search
 * results. Tests that need a known position call placeDevice before opening the picker. The search
 * tests skip it and get the unknown-location message instead.
 */
package com.dalsaza.lite.fragments.location

import com.dalsaza.lite.tapMenuEntry
import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.components.msg_send.picker.loadmore.LoadMoreItem
import com.vk.im.ui.components.msg_send.picker.location.PlaceItem
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import org.json.JSONObject
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationPickerTest {
    /**
     * A new server is started for every test, and the helpers below read it through state().
     */
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun placeDevice() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted and a GPS fix is set before the picker opens, so the picker
        // can show "52.5201, 13.4051" as the device position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5201
            longitude = 13.4051
        })
    }

    private fun openPicker(): Activity {
        val main = tapMenuEntry("Choose a place")
        return startNext(main)
    }

    /**
     * Null until the picker has set a result intent, which is why the call uses the safe-call
     * operator.
     */
    private fun resultTitle(picker: Activity) = shadowOf(picker).resultIntent?.getStringExtra("title")

    @Test
    fun picksANearbyPlaceAfterTheListScrollsBack() {
        placeDevice()
        val picker = openPicker()
        // The wait is on a place row rather than the header rows, because the header rows alone do
        // not show that nearby places have loaded.
        waitUntil { "Central Park Cafe" in picker.texts() }
        val texts = picker.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Your location", "Send my location", "52.5201, 13.4051")))
        // Checks the order of the places, not only that they are present; indexOf gives -1 for a
        // missing title.
        assertTrue(texts.indexOf("Central Park Cafe") < texts.indexOf("Old Town Bakery"))

        picker.click("Riverside Library")
        // Tapping a place does not finish the picker at once. The result title is the failure
        // message, so an early result shows what was returned.
        assertFalse(resultTitle(picker), picker.isFinishing)
        // Advancing the main looper by 500 ms lets the picker's delayed finish run before the
        // result code and title are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitUntil { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("Riverside Library", resultTitle(picker))
    }

    @Test
    fun nearbyPlacesComeAPageAtATimeWithALoadMoreRowBelow() {
        placeDevice()
        // The state JSON is changed while holding its own monitor, before the picker opens. That
        // way the first page request already sees the 25 extra places, at longitudes 10.01 to
        // 10.25.
        synchronized(server.state()) {
            val places = server.state().getJSONArray("places")
            for (i in 1..25) places.put(JSONObject().put("id", 100 + i).put("title", "Far Place $i").put("latitude", 50.0).put("longitude", 10.0 + i / 100.0))
        }
        val picker = openPicker()
        waitUntil { "Central Park Cafe" in picker.texts() }
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        val items = { (list.adapter as DelegationAdapter).items }
        // "Send my location", then the first 20 places, then the load-more row.
        assertEquals(21, items().count { it is PlaceItem })
        assertEquals(LoadMoreItem, items().last())
        // Scrolling to the last item, which is the load-more row, is what asks for the next page.
        list.scrollToPosition(items().size - 1)
        // 35 minus the 21 items of the first page means the second page added 14 places. After
        // that last page, no load-more row is appended.
        waitUntil { items().count { it is PlaceItem } == 35 }
        assertFalse(LoadMoreItem in items())
    }

    @Test
    fun ownLocationIsPickedAtOnce() {
        placeDevice()
        val picker = openPicker()
        waitUntil { "Central Park Cafe" in picker.texts() }
        // Unlike a nearby place, "Send my location" finishes the picker without any looper idling.
        picker.click("Send my location")
        assertTrue(picker.isFinishing)
        // The latitude comes from the fix set in placeDevice. If the extra is missing, the default
        // 0.0 makes the assertion fail.
        assertEquals(52.5201, shadowOf(picker).resultIntent.getDoubleExtra("latitude", 0.0), 1e-9)
    }

    @Test
    fun searchListsMatchesOrNothingFoundAndUnknownLocationSaysSo() {
        // No placeDevice call, so the picker has no position to work from.
        val picker = openPicker()
        waitUntil { "Your location is not known" in picker.texts() }
        picker.click("Search")
        val search = picker.findViewById<EditText>(R.id.search)
        // Each setText runs a new search. Waiting on an expected title keeps the assertions after
        // it from reading a stale list.
        search.setText("bakery")
        waitUntil { "Old Town Bakery" in picker.texts() }
        assertFalse("Central Park Cafe" in picker.texts())
        // A query that matches nothing replaces the previous matches with a "Nothing found" row.
        search.setText("zzz")
        waitUntil { "Nothing found" in picker.texts() }
        assertFalse("Old Town Bakery" in picker.texts())
    }

    @Test
    fun clearingASearchWithUnknownLocationLeavesNoFoundPlaces() {
        val picker = openPicker()
        waitUntil { "Your location is not known" in picker.texts() }
        picker.click("Search")
        val search = picker.findViewById<EditText>(R.id.search)
        search.setText("central")
        waitUntil { "Central Station" in picker.texts() }
        search.setText("")
        waitUntil { "Your location is not known" in picker.texts() }
        // After the query is cleared, no search row whose title starts with "Central" may remain
        // next to the unknown-location message. All texts are printed on failure.
        assertFalse(picker.texts().toString(), picker.texts().any { it.startsWith("Central") })
    }
}
