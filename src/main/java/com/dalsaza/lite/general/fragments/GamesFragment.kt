package com.dalsaza.lite.general.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.gamepage.GameBannersHolder
import com.dalsaza.lite.ui.holder.gamepage.GameInviteHolder
import com.vk.api.apps.AppsGetGamesPage
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.extensions.setBackNavigation
import com.vk.navigation.Navigator
import io.reactivex.disposables.CompositeDisposable

/** The games page: requests, banners, the user's games, news, recommended games and genres. */
class GamesFragment : BaseFragment() {
    interface BannerListener {
        fun onBannersAttached(holder: GameBannersHolder)
        fun onBannersDetached(holder: GameBannersHolder)
    }

    interface HolderCallback {
        fun register(actions: GameInviteHolder.Actions)
    }

    private val disposables = CompositeDisposable()
    private lateinit var adapter: GamesPageAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.grid_fragment, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.games)
            setBackNavigation(this@GamesFragment) { finish() }
        }
        val activity = requireActivity()
        adapter = GamesPageAdapter(REFER, object : BannerListener {
            override fun onBannersAttached(holder: GameBannersHolder) {}

            override fun onBannersDetached(holder: GameBannersHolder) {}
        }, object : HolderCallback {
            override fun register(actions: GameInviteHolder.Actions) {
                actions.onHide = { request ->
                    adapter.removeRequest(request, activity, REFER)
                    adapter.rebuildItems()
                }
            }
        }, disposables)
        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@GamesFragment.adapter
        }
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
        private const val REFER = "games"
    }
}
