package com.vk.profile.ui.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setBackNavigation
import com.vk.navigation.Navigator
import com.vk.profile.data.d.CommunityProfileLoader

/** A community's page. */
class CommunityFragment : BaseFragment() {
    class Builder(groupId: Int) : Navigator(CommunityFragment::class.java) {
        init {
            args.putInt("id", groupId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val toolbar = Toolbar(inflater.context)
        toolbar.setBackNavigation(this) { finish() }
        CommunityProfileLoader.load(requireArguments().getInt("id")).subscribe({ toolbar.title = it.name }, { })
        return toolbar
    }
}
