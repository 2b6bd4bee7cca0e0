/*
 * Builds the games page: onCreateView sets up a RecyclerView backed by GamesPageAdapter, then
 * loads the page data and feeds it to the adapter. Hiding a request from an invite holder removes
 * it from the adapter and rebuilds the rows. The static openLeaderboard loads a game's leaderboard
 * and shows it in a sheet. When a GamesFragment is in the activity, the sheet's invite button
 * opens a friend picker, and the picked friends come back through onActivityResult and are sent an
 * invite to that game. The fragment's own requests share one CompositeDisposable, which is cleared
 * with the view.
 */
package com.dalsaza.lite.general.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.gamepage.GameBannersHolder
import com.dalsaza.lite.ui.holder.gamepage.GameInviteHolder
import com.vk.api.apps.AppsGetGameLeaderboard
import com.vk.api.apps.AppsGetGamesPage
import com.vk.api.apps.AppsSendRequest
import com.vk.bridges.UsersBridgeProvider
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.user.UserProfile
import com.vk.extensions.setBackNavigation
import com.vk.navigation.Navigator
import io.reactivex.disposables.CompositeDisposable

/** The games page: requests, banners, the user's games, news, recommended games and genres. */
class GamesFragment : BaseFragment() {
    /**
     * Hooks for the banner row appearing on and leaving the screen; this page passes a listener
     * that does nothing.
     */
    interface BannerListener {
        fun onBannersAttached(holder: GameBannersHolder)
        fun onBannersDetached(holder: GameBannersHolder)
    }

    /**
     * Lets the adapter hand each invite holder's actions back to the fragment, which decides what
     * hiding a request does.
     */
    interface HolderCallback {
        fun register(actions: GameInviteHolder.Actions)
    }

    private val disposables = CompositeDisposable()
    private lateinit var adapter: GamesPageAdapter
    /**
     * The game the next invite is for. It is set when the picker opens and read when the picker's
     * result returns; it is kept only in this field.
     */
    private var inviteAppId = 0

    /** The leaderboard's invite footer picks friends, who then get an invite to the game. */
    private fun leaderboardListener(appId: Int) = object : LeaderboardFragment.ActionListener {
        // Closing the sheet needs no action here.
        override fun onClose() {}

        override fun onInvite() {
            inviteAppId = appId
            // Opens the friend picker with empty lists as its last two arguments; its result comes
            // back to onActivityResult under REQUEST_INVITE.
            UsersBridgeProvider.PickerNavigator(getString(R.string.games_invite_friends), getString(R.string.vk_send), listOf(), listOf())
                .startForResult(this@GamesFragment, REQUEST_INVITE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Picked users arrive as a "result" list of UserProfile.
        val users = data?.getParcelableArrayListExtra<UserProfile>("result")
        // Anything other than a confirmed REQUEST_INVITE pick of at least one friend is ignored.
        if (requestCode != REQUEST_INVITE || resultCode != Activity.RESULT_OK || users == null || users.isEmpty()) return
        // Sends a single invite request for the game carrying the uid of every picked user, then
        // toasts success or failure.
        disposables.add(AppsSendRequest.createInvite(inviteAppId, users.map { it.uid }).toObservable()
            .subscribe({ ToastUtils.showToast(R.string.games_invite_sent) }, { ToastUtils.showToast(R.string.err_text) }))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.grid_fragment, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.games)
            setBackNavigation(this@GamesFragment) { finish() }
        }
        // Taken once, so the hide callback and the page load use the same activity.
        val activity = requireActivity()
        adapter = GamesPageAdapter(REFER, object : BannerListener {
            override fun onBannersAttached(holder: GameBannersHolder) {}

            override fun onBannersDetached(holder: GameBannersHolder) {}
        }, object : HolderCallback {
            override fun register(actions: GameInviteHolder.Actions) {
                // Hiding a request takes it out of the adapter's data and then rebuilds the rows;
                // the list changes only after rebuildItems.
                actions.onHide = { request ->
                    adapter.removeRequest(request, activity, REFER)
                    adapter.rebuildItems()
                }
            }
        }, disposables)
        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified name picks the fragment's adapter rather than the RecyclerView's own
            // adapter property.
            adapter = this@GamesFragment.adapter
        }
        // The page data is set on the adapter and then turned into rows by rebuildItems; a failure
        // only toasts and leaves the list empty.
        disposables.add(AppsGetGamesPage(REFER).toObservable().subscribe({ page ->
            adapter.updateData(page, activity, REFER)
            adapter.rebuildItems()
        }, { ToastUtils.showToast(R.string.err_text) }))
        return view
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    class GamesNavigator : Navigator(GamesFragment::class.java)

    companion object {
        /**
         * The refer string sent with every games request from this page.
         */
        private const val REFER = "games"
        private const val REQUEST_INVITE = 1

        /** Loads the game's leaderboard and shows it as a sheet. */
        @JvmStatic
        fun openLeaderboard(activity: Activity, app: ApiApplication) {
            // An empty leaderboard shows a toast instead of the sheet.
            AppsGetGameLeaderboard(app.id).toObservable().subscribe({ data ->
                if (data.leaderboard.isEmpty()) {
                    ToastUtils.showToast(R.string.games_leaderboard_empty)
                    return@subscribe
                }
                // Looks for a GamesFragment among the activity's fragments; the activity must be a
                // FragmentActivity or the cast throws. Without such a fragment the sheet gets no
                // listener, so its invite button does nothing here.
                val games = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<GamesFragment>().firstOrNull()
                LeaderboardFragment().apply {
                    // The sheet reads the leaderboard from its arguments under "leaderboard_data".
                    arguments = Bundle().apply { putParcelable("leaderboard_data", data) }
                    listener = games?.leaderboardListener(app.id)
                }.show(activity.supportFragmentManager, "leaderboard")
            }, { ToastUtils.showToast(R.string.err_text) })
        }
    }
}
