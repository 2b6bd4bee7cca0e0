/*
 * Hosts the communities catalog screen. onCreateView builds a catalog configuration that carries
 * the user id and a click handler, which opens a tapped community's page. It hands the
 * configuration to a CommunitiesCatalogVh, which makes the view and is kept in vh. Voice search
 * results, back presses, pause and view teardown all go to that same holder, so each does nothing
 * before a view has been made.
 */
package com.vk.profile.catalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.core.fragments.FragmentImpl
import com.vk.core.utils.VoiceUtils
import com.vk.dto.group.Group
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.profile.ui.community.CommunityFragment

/** A user's communities catalog (the signed-in user's without USER_ID); a community opens its page. */
class CommunitiesCatalogFragment : FragmentImpl() {
    class CatalogNavigator(userId: Int = 0) : Navigator(CommunitiesCatalogFragment::class.java) {
        init {
            if (userId != 0) args.putInt(NavigatorKeys.USER_ID, userId)
        }
    }

    private var vh: CommunitiesCatalogVh? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // getInt gives 0 when USER_ID is absent, and the ?: 0 covers missing arguments, so the
        // catalog always gets a "user_id" entry.
        val params = Bundle().apply { putInt("user_id", arguments?.getInt(NavigatorKeys.USER_ID) ?: 0) }
        val configuration = CatalogConfiguration(params, object : CatalogConfiguration.UIBlockViewFactory {
            override fun onItemClick(group: Group) = CommunityFragment.Builder(group.id).open(activity)
        })
        return CommunitiesCatalogVh(configuration, this, CatalogEntryPointParams()).also { vh = it }
            .createView(inflater, container, savedInstanceState)
    }

    /** The recognized voice query goes into the search bar, which searches it. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == VoiceUtils.REQUEST_VOICE && resultCode == Activity.RESULT_OK) {
            VoiceUtils.result(data)?.let { vh?.getSearchQueryVh()?.searchView()?.setQuery(it) }
        }
    }

    /**
     * Counts the back press as handled only when the holder exists and reports that it consumed
     * it.
     */
    override fun onBackPressed() = vh?.handleBack() == true

    override fun onPause() {
        vh?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        vh?.destroy()
        super.onDestroyView()
    }
}
