/*
 * Hosts an HTML game in a fullscreen web view and serves its bridge requests for purchases, friend
 * requests, invites and leaderboards through VK API calls. Each outcome goes back to the page as a
 * Result or Failed event through gameBridge.sendEvent. The bridge is built with a mock delegate,
 * and init hands it the fragment's real delegate through the overridden setDelegate. Layout is
 * chosen by the app's screenOrientation, mapped to a display mode, and by its headerType. API
 * subscriptions are added to getDisposables(), and the keyboard resize workaround lives from
 * onActivityCreated to onDestroy.
 */
package com.vk.webapp.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.vk.api.apps.AppGetWithUser
import com.vk.api.apps.AppsGetGameLeaderboard
import com.vk.api.apps.AppsSendRequest
import com.vk.api.orders.OrdersBuyItem
import com.vk.bridges.AuthBridge
import com.vk.common.links.LinkProcessor
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.withProgress
import com.vk.core.ui.themes.NavigationBarStyle
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AndroidBug5497Workaround
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.dto.common.Order
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.user.UserProfile
import com.vk.extensions.find
import com.vk.extensions.hide
import com.vk.imageloader.view.VKImageView
import com.vk.navigation.markers.FragmentWithoutLeftMenu
import com.vk.navigation.markers.FragmentWithoutStatusBar
import com.vk.webapp.VkUiConnectFragment
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.VkHtmlGameBridge
import com.vk.webapp.delegates.VkHtmlGameFragmentDelegate
import com.vk.webapp.delegates.VkUiConnectFragmentDelegate
import com.vk.webapp.delegates.impl.VkHtmlGameFragmentDelegateImpl
import com.vk.webapp.delegates.mock.VkHtmlGameFragmentDelegateMock
import com.vk.webapp.helpers.VkGamesErrors
import com.vk.webapp.internal.data.JsApiMethodType
import com.vk.webapp.loaders.ILoader
import com.vk.webapp.loaders.VkGamesLoader
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.data.Friends
import com.dalsaza.lite.fragments.games.SendRequestToGameFragment
import com.dalsaza.lite.general.fragments.LeaderboardFragment

import io.reactivex.functions.Consumer

import org.json.JSONObject

import core.ui.widget.dialogs.VKProgressDialog

class VkHtmlGameFragment : VkUiConnectFragment(), FragmentWithoutStatusBar, FragmentWithoutLeftMenu {
    companion object {
        /**
         * Request code passed by openFriendsPicker and matched in onActivityResult to route the
         * picker result to handleFriendsResult.
         */
        private const val RQ_INVITE_FRIENDS = 601

        /**
         * Maps the app's screenOrientation to a display mode: 1 gives 0, which selects the
         * immersive layout and offset content params; 2 gives 1; any other value gives -1, which
         * falls back to the superclass layout.
         */
        private fun mapModeToIndex(mode: Int): Int = when (mode) {
            1 -> 0
            2 -> 1
            else -> -1
        }
    }

    /**
     * onContentLoaded fires only when loading reaches 100 percent and contentLoaded is false.
     */
    private val webChromeClient = object : VkUiFragment.VkWebChromeClient() {
        // The superclass onProgressChanged is not called, so this check is the only reaction to
        // progress, and intermediate values are ignored.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress == 100 && !contentLoaded) onContentLoaded()
        }
    }

    private var workaround: AndroidBug5497Workaround? = null
    /**
     * The superclass delegate is cast once here; a delegate of any other type would throw
     * ClassCastException when the fragment is constructed.
     */
    private val delegate: VkHtmlGameFragmentDelegate = super.getDelegate() as VkHtmlGameFragmentDelegate

    init {
        // Runs after the delegate field is initialised, so getDelegate() returns it, and the
        // overridden setDelegate passes it on to the game bridge.
        setDelegate(getDelegate())
    }

    /**
     * Re-read and cast on every access; it relies on createBridge having produced a
     * VkHtmlGameBridge.
     */
    private val gameBridge get() = super.getBridge() as VkHtmlGameBridge

    class Builder : VkUiConnectFragment.Builder {
        constructor(
                application: ApiApplication,
                url: String = "https://static.webapps.example/connect-test/",
                hash: String? = null,
                extra: String? = null
        ) : super(application, url, hash, extra, VkHtmlGameFragment::class.java) {
            // Every game fragment built this way is opened with the fullscreen flag set in its
            // arguments.
            args.putBoolean("fullscreen", true)
        }
    }

    /**
     * Returns false to let the web view load the URL itself and true when the link is handed to
     * LinkProcessor. The current URL and delegate redirects always stay in the web view, as do
     * URLs that fail to parse.
     */
    override fun shouldOverrideUrl(url: String): Boolean {
        if (url == getWebView()?.url || getDelegate().isRedirect()) return false

        val uri = try {
            Uri.parse(url)
        } catch (t: Throwable) {
            null
        } ?: return false

        val host = uri.host?.toLowerCase()
        val isInternalHost = host != null && LinkProcessor.getInternalHostPattern().matches(host)

        val wasInternalLink = getDelegate().isInternalLink
        // The flag is stored before deciding, so it affects the next call as well. For example, an
        // internal link followed by an external one keeps the external one in the web view,
        // because wasInternalLink is true; a second external link is then opened outside.
        getDelegate().isInternalLink = isInternalHost

        if (!isInternalHost && !wasInternalLink && LinkProcessor.canOpen(uri)) {
            // When the fragment has no context, true is still returned, and nothing is opened.
            context?.let {
                LinkProcessor.open(it, url)
            }
            return true
        }

        return false
    }

    override fun getWebChromeClient() = webChromeClient

    override fun setDelegate(delegate: VkUiConnectFragmentDelegate) {
        super.setDelegate(delegate)
        // Any delegate set on this fragment must be a VkHtmlGameFragmentDelegate, because it is
        // cast before being given to the bridge.
        gameBridge.setDelegate(delegate as VkHtmlGameFragmentDelegate)
    }

    override fun createDelegate(): VkHtmlGameFragmentDelegate = VkHtmlGameFragmentDelegateImpl(this)

    /**
     * The mock delegate only serves until init replaces it with the real one through setDelegate.
     */
    override fun createBridge() = VkHtmlGameBridge(this, VkHtmlGameFragmentDelegateMock())

    /**
     * Returns the stored field instead of asking the superclass, so every caller sees the same
     * game delegate.
     */
    override fun getDelegate(): VkHtmlGameFragmentDelegate = delegate

    override fun onPageLoaded(v: WebView, success: Boolean) {
        super.onPageLoaded(v, success)
        // After each page load, the content is fitted to the view width with overview mode and a
        // wide viewport, and zoom is turned off.
        v.settings?.let {
            with(it) {
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(false)
            }
        }
    }

    override fun getDisplayMode(): Int {
        return mapModeToIndex(getDelegate().app.screenOrientation)
    }

    override fun getLayoutRes(): Int {
        // Only display mode 0 (screenOrientation 1) uses the immersive layout; modes 1 and -1 use
        // the superclass layout.
        return if (getDisplayMode() == 0) {
            R.layout.immersive_fragment_inapp
        } else super.getLayoutRes()
    }

    override fun createLayout(): View {
        // prepareLayout must run before the superclass builds the layout.
        prepareLayout()
        val oldContentView = super.createLayout()
        // With headerType 0 the toolbar container is painted gray; if the view has no such
        // container, nothing is changed.
        if (getDelegate().app.headerType == 0) {
            oldContentView.context?.let { context ->
                val color = context.getColorCompat(R.color.vk_gray_100)
                oldContentView.findViewById<View>(R.id.toolbar_container)?.setBackgroundColor(color)
            }
        }
        return oldContentView
    }

    override fun getContentLayoutParams(): FrameLayout.LayoutParams {
        if (getDisplayMode() == 0) {
            // In immersive mode the content wraps its size, is anchored left, and is offset 10dp
            // from the top and 8dp from the left.
            return FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT).apply {
                topMargin = Screen.dp(10f)
                leftMargin = Screen.dp(8f)
            }
        }
        return super.getContentLayoutParams()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val oldContentView = super.onCreateContentView(inflater, container, savedInstanceState)
        // The standard toolbar is hidden for every header type; headerType 0 also disables it and
        // draws its own bar.
        getToolbar()?.hide()
        if (getDelegate().app.headerType == 0) {
            setToolbarEnabled(false)
            val context = inflater.context
            // Stacks the custom top bar above the original content in a vertical layout, so the
            // game fills the remaining height below the bar.
            val topDisplayContainer: LinearLayout = LinearLayout(context)
            with(topDisplayContainer) {
                orientation = LinearLayout.VERTICAL
                val topDisplayContainerView = LayoutInflater.from(context).inflate(R.layout.view_top_display_container, null, false)
                topDisplayContainerView.find<TextView>(R.id.title_textview).text = getDelegate().app.title
                topDisplayContainerView.find<View>(R.id.close_button).setOnClickListener { closeApp() }
                topDisplayContainerView.find<View>(R.id.settings_button).setOnClickListener { showMenu() }
                addView(topDisplayContainerView)
                addView(oldContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            }
            return topDisplayContainer
        }
        return oldContentView
    }

    /**
     * Polls the order until it stops processing. retryCount starts at 0 and each re-request adds
     * 1, so processing answers at counts 0 through 10 schedule a new request one second later,
     * reusing the returned order id. A processing answer at count 11 calls failCallback, which
     * makes 12 requests in all. Request errors also reach failCallback through ErrorCallback.
     */
    private fun buyItem(itemId: String, itemName: String, orderId: Int, retryCount: Int, callback: (Order) -> Unit, failCallback: () -> Unit) {
        getDisposables().add(OrdersBuyItem(getDelegate().appId, itemId, itemName, orderId).toUiObservable()
                .subscribe(Consumer { order ->
                    if (order.isProcessing()) {
                        // the order is not final yet: ask again a second later
                        if (retryCount <= 10) {
                            ViewUtils.postDelayed(Runnable {
                                buyItem(itemId, itemName, order.id, retryCount + 1, callback, failCallback)
                            }, 1000)
                        } else {
                            failCallback()
                        }
                    } else {
                        callback(order)
                    }
                }, ErrorCallback(failCallback)))
    }

    fun showRequestForUser(userId: Int, text: String, payload: String) {
        // A profile already cached in Friends is shown at once; otherwise the user is loaded with
        // a progress indicator, and a load error is reported as a FAIL event.
        val existing = Friends.getProfile(userId)
        if (existing != null) {
            showRequestDialog(existing, text, payload)
        } else {
            getDisposables().add(AppGetWithUser(getDelegate().appId, userId).toUiObservable().withProgress(activity).subscribe(Consumer {
                showRequestDialog(it.user, text, payload)
            }, Consumer {
                gameBridge.sendEvent(JsApiMethodType.SHOW_REQUEST_BOX, "VKWebAppShowRequestBoxFailed", VkGamesErrors.Client.FAIL.toJson())
            }))
        }
    }

    private fun showRequestDialog(user: UserProfile, text: String, payload: String) {
        val context = requireContext()
        val builder = VkAlertDialog.Builder(context)
        val nameRequest = getString(R.string.game_request_from)
        val messageSpan = SpannableString(getString(R.string.game_request_from, user.fullName)).apply {
            // Colours only the inserted name. The start is where %s sits in the unformatted
            // template, and the end adds the formatted length minus the template length plus 2,
            // which is the name's length. For example, a 15-character template with %s at index 13
            // and a 7-character name give a 20-character message, and the span runs from 13 to 20.
            // This relies on the template holding exactly one %s.
            setSpan(ForegroundColorSpan(VKThemeHelper.resolveColor(R.attr.accent)), nameRequest.indexOf("%s"), nameRequest.indexOf("%s") + length - nameRequest.length + 2, 0)
        }
        val messageContentView = LayoutInflater.from(activity).inflate(R.layout.vk_request_alert_content, null, false)
        with(messageContentView) {
            find<TextView>(R.id.text).text = messageSpan
            // The greeting and the avatar below show the current signed-in user, not the user the
            // request is addressed to.
            find<TextView>(R.id.hey).text = AuthBridge.get().getUser().getName()
            find<TextView>(R.id.message).text = text
            val avatar = find<VKImageView>(R.id.image)
            val icon = find<VKImageView>(R.id.game_icon)

            val positiveButton = find<Button>(R.id.accept)
            val negativeButton = find<Button>(R.id.cancel)
            with(builder) {
                avatar.load(AuthBridge.get().getUser().getPhoto())
                getDelegate().app.icon?.let {
                    // The app icon is requested at 36dp width, and a blank URL leaves the icon
                    // view empty.
                    val photo = it.getImageByWidth(Screen.dp(36))
                    val photoUrl = photo.url
                    if (!photoUrl.isBlank()) icon.load(photoUrl)
                }
                setView(messageContentView)
            }
            // The buttons belong to the inflated content view, so their listeners can be attached
            // after the dialog is shown.
            val dialog = builder.show()

            with(dialog) {
                positiveButton.setOnClickListener {
                    // Accept leaves the dialog open; sendRequest dismisses it once the API call
                    // succeeds or fails.
                    sendRequest(this, user.uid, text, payload)
                }
                negativeButton.setOnClickListener {
                    dismiss()
                    // Declining counts as CANCEL, which the page can tell apart from a request
                    // failure.
                    gameBridge.sendEvent(JsApiMethodType.SHOW_REQUEST_BOX, "VKWebAppShowRequestBoxFailed", VkGamesErrors.Client.CANCEL.toJson())
                }
            }
        }
    }

    private fun sendRequest(dialog: AlertDialog, userId: Int, text: String, payload: String) {
        getDisposables().add(
                AppsSendRequest.createRequest(getDelegate().appId, userId, text, payload)
                        .toUiObservable()
                        .withProgress(activity)
                        .subscribe(Consumer {
                            dialog.dismiss()
                            val data = JSONObject().put("success", true)
                            gameBridge.sendEvent(JsApiMethodType.SHOW_REQUEST_BOX, "VKWebAppShowRequestBoxResult", data)
                        }, Consumer {
                            dialog.dismiss()
                            gameBridge.sendEvent(JsApiMethodType.SHOW_REQUEST_BOX, "VKWebAppShowRequestBoxFailed", VkGamesErrors.Client.FAIL.toJson())
                        })
        )
    }

    fun showOrderBox(itemId: String, itemName: String) {
        // Runs on the UI thread. activity!! throws if the fragment is detached when the block
        // runs.
        ViewUtils.runOnUiThread(Runnable {
            val loadingProgress = VKProgressDialog(activity!!)
            loadingProgress.setCancelable(false)
            with(loadingProgress) {
                setCanceledOnTouchOutside(false)
                setMessage(getString(R.string.vk_core_loading))
                ViewUtils.showSafely(loadingProgress)
                // Starts a new purchase with order id 0 and no retries. Both callbacks dismiss the
                // progress dialog, and a finished but unsuccessful order is reported as FAIL, like
                // a request error.
                buyItem(itemId, itemName, 0, 0, {
                    ViewUtils.dismissSafely(loadingProgress)
                    if (it.isSuccessful()) {
                        val data = JSONObject().put("success", true)
                        gameBridge.sendEvent(JsApiMethodType.SHOW_ORDER_BOX, "VKWebAppShowOrderBoxResult", data)
                    } else {
                        gameBridge.sendEvent(JsApiMethodType.SHOW_ORDER_BOX, "VKWebAppShowOrderBoxFailed", VkGamesErrors.Client.FAIL.toJson())
                    }
                }, {
                    ViewUtils.dismissSafely(loadingProgress)
                    gameBridge.sendEvent(JsApiMethodType.SHOW_ORDER_BOX, "VKWebAppShowOrderBoxFailed", VkGamesErrors.Client.FAIL.toJson())
                })
            }
        })
    }

    /**
     * Receives the activity result code. Anything but RESULT_OK with
     * data is reported as CANCEL.
     */
    private fun handleFriendsResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val users = data.getParcelableArrayListExtra<UserProfile>("result")
            // The picked users come from the "result" extra, and on failure their uids are sent
            // back to the page as nonSentIds.
            val nonSentUids = users.map { it.uid }
            getDisposables().add(AppsSendRequest.createInvite(getDelegate().appId, nonSentUids)
                    .toUiObservable()
                    .withProgress(activity)
                    .subscribe(Consumer {
                        val data = JSONObject().put("success", true)
                        gameBridge.sendEvent(JsApiMethodType.SHOW_INVITE_BOX, "VKWebAppShowInviteBoxResult", data)
                    }, Consumer {
                        gameBridge.sendEvent(JsApiMethodType.SHOW_INVITE_BOX, "VKWebAppShowInviteBoxFailed", VkGamesErrors.Client.FAIL.toJsonWith("nonSentIds" to nonSentUids.toTypedArray()))
                    })
            )
        } else {
            gameBridge.sendEvent(JsApiMethodType.SHOW_INVITE_BOX, "VKWebAppShowInviteBoxFailed", VkGamesErrors.Client.CANCEL.toJson())
        }
    }

    fun openFriendsPicker() {
        // The picker allows several friends, has search off, and returns its selection here
        // through onActivityResult under RQ_INVITE_FRIENDS.
        val builder = SendRequestToGameFragment.InviteFriendsBuilder(getDelegate().appId)
        builder.setMultiSelect()
        builder.setReturnResult()
        builder.setSearchEnabled(false)
        builder.setTitle(getString(R.string.games_invite_friends))
        builder.forResult(this, RQ_INVITE_FRIENDS)
    }

    override fun createLoader(context: Context): ILoader = VkGamesLoader(context)

    fun showLeaderboard(userPosition: Int) {
        getDisposables().add(AppsGetGameLeaderboard(getDelegate().appId)
                .toUiObservable()
                .withProgress(activity)
                .subscribe(Consumer { data ->
                    if (data.leaderboard.isEmpty() || activity == null) {
                        gameBridge.sendEvent(JsApiMethodType.SHOW_LEADER_BOARD_BOX, "VKWebAppShowLeaderBoardBoxFailed", VkGamesErrors.Client.INVALID_PARAMS.toJson())
                    } else {
                        // The caller's position is stored in the loaded data, which is passed to
                        // the dialog in its arguments under "leaderboard_data".
                        data.userPosition = userPosition
                        val args = Bundle(1)
                        with(args) {
                            putParcelable("leaderboard_data", data)
                        }
                        LeaderboardFragment().apply {
                            arguments = args
                            listener = leaderboardListener
                        }.show(requireActivity().supportFragmentManager, "LeaderboardBox")
                    }
                }, Consumer {
                    gameBridge.sendEvent(JsApiMethodType.SHOW_LEADER_BOARD_BOX, "VKWebAppShowLeaderBoardBoxFailed", VkGamesErrors.Client.FAIL.toJson())
                })
        )
    }

    /**
     * The success event for the leaderboard is sent only when the dialog reports closing. Invite
     * opens the friends picker, whose outcome is reported as invite box events.
     */
    private val leaderboardListener = object : LeaderboardFragment.ActionListener {
        override fun onClose() {
            val data = JSONObject().put("success", true)
            gameBridge.sendEvent(JsApiMethodType.SHOW_LEADER_BOARD_BOX, "VKWebAppShowLeaderBoardBoxResult", data)
        }

        override fun onInvite() {
            openFriendsPicker()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attached once the activity exists, the one of an earlier view detached first; detached
        // in onDestroy.
        workaround?.detach()
        workaround = AndroidBug5497Workaround.attach(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        with(requestCode) {
            // Only the invite picker's request code is handled; other results stop after the
            // superclass has seen them.
            when (this) {
                RQ_INVITE_FRIENDS -> handleFriendsResult(resultCode, data)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the dark navigation bar style only if the fragment already has an activity at
        // creation.
        activity?.let { VKThemeHelper.setNavigationBarStyle(it.window, NavigationBarStyle.DARK) }
    }

    override fun onDestroy() {
        // Detached before the superclass teardown, matching the attach in onActivityCreated.
        workaround?.detach()
        super.onDestroy()
    }
}
