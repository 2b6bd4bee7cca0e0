package com.vk.core.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

/** While started, the screen turns with the device (sensor); stopping gives back the activity's orientation. */
class OrientationListener(private val activity: Activity) : OrientationEventListener(activity) {
    private val requested = activity.requestedOrientation
    private var started = false

    override fun onOrientationChanged(orientation: Int) {
        if (started && orientation != ORIENTATION_UNKNOWN) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    fun restoreOrientation() {
        activity.requestedOrientation = requested
    }
}
