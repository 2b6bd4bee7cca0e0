/*
 * Shows a non-interactive lite-mode Google map at zoom 16 inside its own FrameLayout, with an
 * ImageView stacked above it for a processed snapshot that stands in for the map while it is
 * hidden. The constructor creates and resumes the MapView, keeps it gone until the map is ready,
 * and then styles it from the current theme; blurOnHide turns on after the first full load.
 * hideMap and showMap switch between map and snapshot, attachTo moves the container into a parent
 * and restyles the map after a theme change, and position moves the camera through
 * PositionMapCallback.
 */
package com.vk.profile.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Optional

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StaticMapWrapper(context: Context, lat: Double, lng: Double) {

    private var position = LatLng(lat, lng)
    private val container = object : FrameLayout(context) {}
    val blurView = ImageView(context)
    /**
     * Touch dispatch returns false and all gestures are turned off on ready, so the map only
     * displays.
     */
    val mapView = object : MapView(context, GoogleMapOptions().camera(CameraPosition(position, 16.0f, 0f, 0f)).mapToolbarEnabled(false).zoomControlsEnabled(false).liteMode(true)) {
        // Карта не принимает касания
        override fun dispatchTouchEvent(event: MotionEvent): Boolean = false
    }
    var googleMap: GoogleMap? = null
    /**
     * True from hideMap until showMap; onMapLoaded reads it to decide whether to take the
     * snapshot.
     */
    var mapHidden = false
        private set
    /**
     * False until the first map load, so a hideMap before then only hides the map and onMapLoaded
     * takes the snapshot.
     */
    var blurOnHide = false
    /**
     * Theme at construction or at the last attachTo that saw a change; it is compared to restyle
     * the map.
     */
    private var themeId = VKThemeHelper.currentThemeId()

    init {
        // A MapView only renders after its lifecycle calls; a null bundle means there is no saved
        // state.
        mapView.onCreate(null as Bundle?)
        mapView.onResume()
        // Скрываем до полной загрузки
        mapView.setVisibility(View.GONE)

        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                googleMap = map
                googleMap!!.setMapStyle(VKThemeHelper.mapTheme.styleOptions())
                googleMap!!.uiSettings.apply {
                    isCompassEnabled = false
                    isMapToolbarEnabled = false
                    isZoomControlsEnabled = false
                    setAllGesturesEnabled(false)
                }
                googleMap!!.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                    override fun onMapLoaded() {
                        // A hideMap that came before the load could not take a snapshot, so it is
                        // taken here.
                        if (mapHidden) {
                            showBlurInternal()
                        }
                        blurOnHide = true
                    }
                })
                mapView.setVisibility(View.VISIBLE)
            }
        })
        container.addView(mapView)
        container.addView(blurView)
    }

    /**
     * Zoom 16 matches the constructed camera, so repositioning keeps the same scale.
     */
    internal fun createCameraUpdate(position: LatLng) = CameraUpdateFactory.newLatLngZoom(position, 16.0f)

    fun position(lat: Double, lng: Double) {
        with(LatLng(lat, lng)) {
            mapView.getMapAsync(PositionMapCallback(this@StaticMapWrapper, this))
        }
    }

    fun attachTo(group: ViewGroup) {
        // On a theme change the map is cleared and restyled, either now or once the map is ready.
        if (themeId != VKThemeHelper.currentThemeId()) {
            themeId = VKThemeHelper.currentThemeId()
            if (googleMap != null) {
                googleMap!!.clear()
                googleMap!!.setMapStyle(VKThemeHelper.mapTheme.styleOptions())
            } else {
                mapView.getMapAsync(object : OnMapReadyCallback {
                    override fun onMapReady(map: GoogleMap) {
                        googleMap = map
                        googleMap!!.clear()
                        googleMap!!.setMapStyle(VKThemeHelper.mapTheme.styleOptions())
                    }
                })
            }
        }
        // Moving from another parent removes every view of the old parent, not only this
        // container; with no parent, the target group is emptied first so the container becomes
        // its only child.
        if (container.parent == null || container.parent != group) {
            // Удаляем с предыдущего
            container.parent?.let {
                (it as ViewGroup).removeAllViews()
            } ?: group.removeAllViews()
            group.addView(container)
        }
    }

    private fun showBlurInternal() {
        runWhenMapReady {map->
            map.snapshot(object : GoogleMap.SnapshotReadyCallback {
                override fun onSnapshotReady(bitmap: Bitmap?) {
                    // Размываем картинку асинхронно
                    val blur =  Observable
                        .just(bitmap!!)
                        .map(BlurBitmapFunction(bitmap))
                    blur
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Consumer<Optional<Bitmap>> {
                        override fun accept(t: Optional<Bitmap>) {
                            val value = t.get()
                            // An empty Optional leaves blurView as it was.
                            if (value != null) {
                                blurView.setVisibility(View.VISIBLE)
                                blurView.setImageBitmap(value)
                            }
                        }
                    })
                }
            })
        }
    }

    fun setPosition(position: LatLng) {
        this.position = position
    }

    /**
     * Each call registers a new getMapAsync callback; the Maps SDK runs it on the main thread once
     * the map is ready.
     */
    fun runWhenMapReady(callback: (map: GoogleMap) -> Unit) {
        mapView.getMapAsync(FunctionMapCallback(callback))
    }

    /**
     * mapHidden is cleared, so a map load that finishes later does not cover the map with the blur.
     */
    fun showMap() {
        mapHidden = false
        mapView.setVisibility(View.VISIBLE)
        // The snapshot bitmap stays set on blurView, and only its visibility changes.
        blurView.setVisibility(View.GONE)
    }

    fun hideMap() {
        mapHidden = true
        // INVISIBLE keeps the map's layout space, so the snapshot drawn above it covers the same
        // area.
        mapView.setVisibility(View.INVISIBLE)
        if (blurOnHide) {
            showBlurInternal()
        }
    }
}
