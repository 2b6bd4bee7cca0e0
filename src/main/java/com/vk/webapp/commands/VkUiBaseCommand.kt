/*
 * Base for the handlers of single page calls. A command is attached to a screen and its bridge
 * once, then gets each request's raw data and any activity result. Its screen accessors go through
 * the attached screen, so they yield null before attach, and context() also yields null while that
 * screen has no activity.
 */
package com.vk.webapp.commands

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.AndroidBridge
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject

/** One page call the app carries out for a web screen, with what it needs of the screen. */
abstract class VkUiBaseCommand {
    private var fragment: VkUiFragment? = null
    private var bridge: AndroidBridge? = null

    fun attach(fragment: VkUiFragment, bridge: AndroidBridge) {
        this.fragment = fragment
        this.bridge = bridge
    }

    abstract fun handleRequest(data: String?)

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun bridge(): AndroidBridge? = bridge

    fun context(): Context? = fragment?.activity

    fun fragment(): Fragment? = fragment

    fun permissionsHandler(): VkUiPermissionsHandler? = fragment?.permissionsHandler

    /**
     * A new VkUiAnalytics is built on every call.
     */
    fun analytics(): VkUiAnalytics? = fragment?.let { VkUiAnalytics(it.appId) }

    fun disposable(): CompositeDisposable? = fragment?.disposables

    fun buildEvent(name: String, data: JSONObject): JSONObject = VkUiFragment.createEvent(name, data)
}
