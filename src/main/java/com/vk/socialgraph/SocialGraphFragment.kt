/*
 * Shows a toolbar and one list backed by a FriendsAdapter. For each network that SocialGraphUtils
 * finds an account for, a contacts provider loads the matches and appends a section. With no
 * account at all, the list stays empty. Every request is collected in one CompositeDisposable,
 * which is cleared when the view goes.
 */
package com.vk.socialgraph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setBackNavigation
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.socialgraph.list.FriendsAdapter
import com.vk.socialgraph.list.dataprovider.FacebookContactsProvider
import com.vk.socialgraph.list.dataprovider.TwitterContactsProvider
import io.reactivex.disposables.CompositeDisposable

/** Friends from other networks: the users behind the contacts of each network the user is signed in to. */
class SocialGraphFragment : BaseFragment() {
    class SocialGraphNavigator : Navigator(SocialGraphFragment::class.java)

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.list_with_toolbar_fragment, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.social_graph_title)
        toolbar.setBackNavigation(this) { finish() }
        val adapter = FriendsAdapter()
        val list = view.findViewById<RecyclerPaginatedView>(R.id.rpb_list)
        list.recyclerView.layoutManager = LinearLayoutManager(context)
        list.setAdapter(adapter)
        list.showList()
        /**
         * Each provider starts only if its credentials are set. Sections appear in the order the
         * answers arrive, not the order of these lines.
         */
        SocialGraphUtils.twitterSession()?.let { TwitterContactsProvider(adapter, it) { d -> disposables.add(d) }.load() }
        SocialGraphUtils.facebookToken()?.let { FacebookContactsProvider(adapter, it) { d -> disposables.add(d) }.load() }
        return view
    }

    override fun onDestroyView() {
        // clear() disposes the running loads but leaves the container usable if the view is
        // created again.
        disposables.clear()
        super.onDestroyView()
    }
}
