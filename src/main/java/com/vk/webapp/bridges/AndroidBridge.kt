/*
 * Each page method checks access first, then hands its method type and data to the screen's
 * commands on the main thread. Replies are built with VkUiFragment.createEvent and pushed through
 * WebViewExt only while the screen still has a WebView. Subclasses add page methods and can change
 * what the geodata command receives.
 */
package com.vk.webapp.bridges

import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface
import com.dalsaza.lite.ViewUtils
import com.vk.common.links.LinkProcessor
import com.vk.webapp.VkUiFragment
import com.vk.webapp.helpers.VkAppsErrors
import com.vk.webapp.internal.data.JsApiMethodType
import com.vk.webapp.utils.WebViewExt
import org.json.JSONObject

/**
 * The object a page calls as "AndroidBridge". Calls arrive on a WebView thread; commands run on
 * the main thread, and every reply reaches the page as a 'VKWebAppEvent' with {type, data}.
 */
open class AndroidBridge(private val fragmentRef: VkUiFragment?) {
    /**
     * Open so a subclass can reach a different screen. The base returns the constructor's screen,
     * which may be null, and then every call is denied.
     */
    open val fragment: VkUiFragment?
        get() = fragmentRef

    fun getContext(): Context? = fragment?.context

    @JavascriptInterface
    fun VKWebAppGetEmail(data: String?) {
        if (!checkAccess(JsApiMethodType.GET_EMAIL, data, "VKWebAppGetEmailFailed")) return
        // The command receives the app id as text, or null with no screen, in place of the page's
        // data.
        handleCommand(JsApiMethodType.GET_EMAIL, fragment?.appId?.toString())
    }

    @JavascriptInterface
    fun VKWebAppGetGeodata(data: String?) {
        if (!checkAccess(JsApiMethodType.GET_GEODATA, data, "VKWebAppGeodataFailed")) return
        handleCommand(JsApiMethodType.GET_GEODATA, geodataRequest(data))
    }

    @JavascriptInterface
    fun VKWebAppGetFriends(data: String?) {
        if (!checkAccess(JsApiMethodType.FRIENDS_SEARCH, data, "VKWebAppGetFriendsFailed")) return
        // A missing or empty argument becomes "{}", so the command always gets JSON object text.
        handleCommand(JsApiMethodType.FRIENDS_SEARCH, data.takeUnless { it.isNullOrEmpty() } ?: "{}")
    }

    /** What the geodata command is told about the caller. */
    protected open fun geodataRequest(data: String?): String? = data

    private fun handleCommand(type: JsApiMethodType, data: String?) {
        // The screen is checked again on the main thread, since it may have detached after
        // checkAccess ran; if so, the call is dropped without a reply.
        ViewUtils.runOnUiThread(Runnable { fragment?.takeIf { it.isAdded }?.getCommands()?.handle(type, data) })
    }

    /**
     * The page may call the app only while the screen is attached and shows a page of the app's
     * own hosts, or of the host it was opened with. Otherwise the page gets the fail event, if it
     * names one.
     */
    fun checkAccess(type: JsApiMethodType, failEvent: String) = checkAccess(type, null, failEvent)

    fun checkAccess(type: JsApiMethodType, args: String?, failEvent: String): Boolean {
        val fragment = fragment
        // Both hosts come from parsed urls. A page on the host it was opened with passes, and so
        // does any internal host; a url without a host fails. For example, a screen opened on host
        // A that navigated to a non-internal host B is denied every call.
        val host = fragment?.currentUrl?.let { Uri.parse(it).host }
        val opened = fragment?.arguments?.getString("key_url")?.let { Uri.parse(it).host }
        val allowed = fragment != null && fragment.isAdded && host != null &&
            (host == opened || LinkProcessor.getInternalHostPattern().matches(host))
        // An empty failEvent denies quietly; otherwise the page gets that event with ACCESS_DENIED
        // as its data.
        if (!allowed && failEvent.isNotEmpty()) sendError(type, failEvent, VkAppsErrors.Client.ACCESS_DENIED.createError())
        return allowed
    }

    fun validateMethodCall(type: JsApiMethodType, args: String?, failEvent: String) = checkAccess(type, args, failEvent)

    /** Sends an event already built with VkUiFragment.createEvent. */
    fun sendResult(type: JsApiMethodType, event: JSONObject) = dispatch(event)

    fun sendEvent(type: JsApiMethodType, event: JSONObject) = dispatch(event)

    fun sendEvent(name: String, data: JSONObject) = dispatch(VkUiFragment.createEvent(name, data))

    fun sendEvent(type: JsApiMethodType, name: String, data: JSONObject) = dispatch(VkUiFragment.createEvent(name, data))

    fun sendError(type: JsApiMethodType, name: String, error: JSONObject) = dispatch(VkUiFragment.createEvent(name, error))

    private fun dispatch(event: JSONObject) {
        // Sent on the main thread. Once the screen or its WebView is gone, the event is dropped.
        ViewUtils.runOnUiThread(Runnable { fragment?.webView?.let { WebViewExt.dispatchEvent(it, event) } })
    }
}
