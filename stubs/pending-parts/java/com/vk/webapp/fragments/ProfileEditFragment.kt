// Placeholder for the first-commit file src/main/java/com/vk/webapp/fragments/ProfileEditFragment.kt
// (web app part) until that part brings it into the build: delete this file then. Only what the
// profile part calls: the profile editor screen, opened at a tab.
package com.vk.webapp.fragments

import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.navigation.Navigator

class ProfileEditFragment : SimpleScreenFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_edit)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("tab")?.let { addRow(it) }
    }

    class ProfileEditNavigator : Navigator(ProfileEditFragment::class.java) {
        fun withEducationTab(tab: String) = apply { args.putString("tab", tab) }
    }
}
