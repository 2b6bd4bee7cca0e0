/*
 * Lets the user choose a place and returns it to the calling activity. onCreateView wires the
 * search box and the AppLocationVc list, then locate() reads the last known fix and, if there is
 * one, loadNearby() pages nearby places into one growing list. Typing into the visible search box
 * swaps that list for results found by name, and clearing the box hides it and brings the nearby
 * list back. Every selection callback from the list ends in pick(), which sets RESULT_OK and
 * finishes the activity. All requests share one CompositeDisposable, which is cleared with the
 * view.
 */
package com.dalsaza.lite.fragments.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.dalsaza.lite.R
import com.vk.api.places.PlacesSearch
import com.vk.core.fragments.BaseFragment
import com.vk.dto.geo.GeoLocation
import com.vk.extensions.setBackNavigation
import com.vk.im.ui.components.msg_send.picker.location.ImLocationVc
import com.vk.navigation.Navigator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Picks a place: the device's own location or a place near it, or one found by name. The pick is
 * the result ("title", "latitude", "longitude").
 */
class LocationPickerFragment : BaseFragment(), ImLocationVc.Callback {
    private val vc = AppLocationVc()
    private val disposables = CompositeDisposable()
    /**
     * The device's location once it is found. It stays null until locate() succeeds, which makes
     * loadNearby do nothing and makes the empty-query path show the not-set state.
     */
    private var current: GeoLocation? = null
    /**
     * Nearby places gathered so far, page after page; its size is the offset of the next page.
     */
    private var nearby = ArrayList<GeoLocation>()
    /**
     * The total the server reports for the nearby query; paging stops once nearby holds this many.
     */
    private var nearbyTotal = 0
    /**
     * The nearby request in flight, or null; onListScrolled starts a page only when it is null, so
     * the same page is not asked for twice.
     */
    private var loading: Disposable? = null
    private lateinit var search: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.location_picker, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.location_picker_title)
            setBackNavigation(this@LocationPickerFragment) { finish() }
        }
        search = view.findViewById(R.id.search)
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // Only a visible box searches, so text changes while it is hidden do nothing; the
                // text is trimmed, so a query of only spaces counts as empty.
                if (isSearchActive()) searchPlaces(text.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        val list = view.findViewById<FrameLayout>(R.id.container)
        vc.setListener(this)
        list.addView(vc.createView(inflater, list))
        vc.setCurrentLocation(null)
        vc.setExpandProgress(1f)
        locate()
        return view
    }

    private fun locate() {
        val context = requireContext()
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS fix is tried first and the network fix second; without the fine location
        // permission neither is read and the list shows the not-set state.
        val location = if (granted) manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) else null
        if (location == null) {
            vc.showNotSetLocation()
            return
        }
        // MY_LOCATION_ID marks this entry as the device's own position; it has no title.
        current = GeoLocation(AppLocationAdapter.MY_LOCATION_ID, null, location.latitude, location.longitude)
        vc.setCurrentLocation(current)
        loadNearby()
    }

    private fun loadNearby() {
        val here = current ?: return
        // Asks for the next PAGE places after those already held: with 40 held, the offset is 40
        // and the count is 20.
        loading = PlacesSearch(null, here.latitude, here.longitude, nearby.size, PAGE).toObservable().subscribe({ page ->
            loading = null
            nearby.addAll(page)
            nearbyTotal = page.total
            // A page that arrives during a search is still kept, but the list is redrawn only
            // while the nearby places are on screen.
            if (!isSearchActive()) showNearby()
        }, {
            loading = null
            if (!isSearchActive()) vc.showEmptyState(false)
        }).also { disposables.add(it) }
    }

    private fun showNearby() {
        vc.showLocations(nearby, false)
        if (nearby.size < nearbyTotal) vc.setLoadMoreVisible(false)
    }

    private fun searchPlaces(query: String) {
        // An empty query closes search: the box hides and the list returns to the nearby places,
        // or to the not-set state when no location was found.
        if (query.isEmpty()) {
            search.visibility = View.GONE
            vc.setCurrentLocation(current)
            if (current == null) vc.showNotSetLocation() else showNearby()
            return
        }
        vc.setLoadMoreVisible(true)
        // Searches from offset 0 around the device's location when it is known, and with null
        // coordinates otherwise. Earlier searches are not cancelled, but a reply is shown only if
        // the box still holds the same trimmed query, so a slow reply for "caf" cannot replace the
        // results for "cafe".
        disposables.add(PlacesSearch(query, current?.latitude, current?.longitude, 0, PAGE).toObservable().subscribe({ found ->
            if (search.text.toString().trim() == query) vc.showLocations(found, true)
        }, { vc.showEmptyState(true) }))
    }

    private fun pick(location: GeoLocation) {
        // Without an activity the pick is dropped.
        val activity = activity ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("title", location.title)
            .putExtra("latitude", location.latitude).putExtra("longitude", location.longitude))
        activity.finish()
    }

    /**
     * The search box's visibility is the single flag for search mode; the text watcher, the
     * header, paging and the nearby redraws all read it.
     */
    override fun isSearchActive() = search.visibility == View.VISIBLE

    override fun isHeaderVisible() = !isSearchActive()

    override fun onSearchRequested() {
        search.visibility = View.VISIBLE
        search.requestFocus()
    }

    override fun onLocationSelected(location: GeoLocation) = pick(location)

    override fun onSpecialLocationSelected(location: GeoLocation) = pick(location)

    override fun onListDragStarted() {
        search.clearFocus()
    }

    override fun onListScrolled() {
        val list = vc.recyclerView ?: return
        // Loads the next nearby page only outside search, with no page in flight, while the server
        // reports more, and once the list cannot scroll further down.
        if (!isSearchActive() && loading == null && nearby.size < nearbyTotal && !list.canScrollVertically(1)) loadNearby()
    }

    override fun onTouchStarted() {
    }

    override fun onTouchEnded() {
    }

    /**
     * A point picked by coordinates gets id 0 and no title, so the result's "title" extra is null.
     */
    override fun onCoordinatesPicked(latitude: Double, longitude: Double) = pick(GeoLocation(0, null, latitude, longitude))

    override fun onDestroyView() {
        // Clearing disposes every pending request, so no callback touches the destroyed views, and
        // the set can still take new ones.
        disposables.clear()
        vc.destroyView()
        super.onDestroyView()
    }

    class LocationPickerNavigator : Navigator(LocationPickerFragment::class.java)

    companion object {
        private const val PAGE = 20
    }
}
