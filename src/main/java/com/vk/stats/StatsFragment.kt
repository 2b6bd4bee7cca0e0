/*
 * Adds two rows to a simple screen: the owner id from the arguments, and the profile section's
 * total use time. Its Builder stores the owner id and opens the screen.
 */
package com.vk.stats

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.navigation.Navigator

/** The owner's statistics: time spent on the profile in this app. */
class StatsFragment : SimpleScreenFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_stats)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addRow(getString(R.string.profile_stats_owner, requireArguments().getInt("owner_id")))
        // The total covers every owner of the profile section in this process and is shown in
        // whole seconds, so 7999 ms shows as 7.
        addRow(getString(R.string.profile_stats_time, AppUseTime.total(AppUseTime.Section.profile) / 1000))
    }

    class Builder : Navigator(StatsFragment::class.java) {
        fun setOwnerId(ownerId: Int) = apply { args.putInt("owner_id", ownerId) }
        /**
         * With a null activity nothing opens and the call returns null.
         */
        fun open(activity: Activity?) = activity?.let { go(it) }
    }
}
