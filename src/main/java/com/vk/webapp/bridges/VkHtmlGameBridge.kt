/*
 * Adds four game boxes to the bridge. Each is checked for access against the game screen given at
 * construction, then run on the main thread against whatever screen the current delegate holds.
 * setDelegate can swap that delegate at any time, and a box already queued sees the new one. A box
 * that fails on its arguments sends its own fail event to the page.
 */
package com.vk.webapp.bridges

import android.webkit.JavascriptInterface
import com.dalsaza.lite.ViewUtils
import com.vk.webapp.delegates.VkHtmlGameFragmentDelegate
import com.vk.webapp.fragments.VkHtmlGameFragment
import com.vk.webapp.helpers.VkGamesErrors
import com.vk.webapp.internal.data.JsApiMethodType
import org.json.JSONObject

/**
 * A game's bridge: its request, order, invite and leaderboard boxes run on the game's screen,
 * reached through the delegate (the mock one reaches none).
 */
class VkHtmlGameBridge(fragment: VkHtmlGameFragment, private var delegate: VkHtmlGameFragmentDelegate) : AndroidBridge(fragment) {
    fun setDelegate(delegate: VkHtmlGameFragmentDelegate) {
        this.delegate = delegate
    }

    @JavascriptInterface
    fun VKWebAppShowRequestBox(data: String?) = box(JsApiMethodType.SHOW_REQUEST_BOX, data, "VKWebAppShowRequestBoxFailed") { game, args ->
        game.showRequestForUser(args.getInt("uid"), args.optString("message"), args.optString("requestKey"))
    }

    @JavascriptInterface
    fun VKWebAppShowOrderBox(data: String?) = box(JsApiMethodType.SHOW_ORDER_BOX, data, "VKWebAppShowOrderBoxFailed") { game, args ->
        game.showOrderBox(args.getString("item"), args.optString("item_name"))
    }

    @JavascriptInterface
    fun VKWebAppShowInviteBox(data: String?) = box(JsApiMethodType.SHOW_INVITE_BOX, data, "VKWebAppShowInviteBoxFailed") { game, _ ->
        game.openFriendsPicker()
    }

    @JavascriptInterface
    fun VKWebAppShowLeaderBoardBox(data: String?) = box(JsApiMethodType.SHOW_LEADER_BOARD_BOX, data, "VKWebAppShowLeaderBoardBoxFailed") { game, args ->
        game.showLeaderboard(args.optInt("user_result"))
    }

    /** Runs the box on the main thread; arguments that aren't the JSON the box needs fail as INVALID_PARAMS. */
    private fun box(type: JsApiMethodType, data: String?, failEvent: String, show: (VkHtmlGameFragment, JSONObject) -> Unit) {
        if (!checkAccess(type, data, failEvent)) return
        ViewUtils.runOnUiThread(Runnable {
            // A delegate whose screen is not a game screen drops the box without any event to the
            // page.
            val game = delegate.fragment as? VkHtmlGameFragment ?: return@Runnable
            try {
                // Missing or empty data parses as "{}", so a call without arguments fails only on
                // the required keys. Text that is not JSON at all fails the same way.
                show(game, JSONObject(data.takeUnless { it.isNullOrEmpty() } ?: "{}"))
            } catch (e: org.json.JSONException) {
                sendEvent(type, failEvent, VkGamesErrors.Client.INVALID_PARAMS.toJson())
            }
        })
    }
}
