/*
 * Shows each profile detail as a "title: value" row under a screen title taken from the arguments;
 * Builder stores both values.
 */
package com.dalsaza.lite.general.fragments

import android.os.Bundle
import android.view.View
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.navigation.Navigator
import com.vk.profile.data.DetailsItem

/** All details of a profile (arguments "items", "title"). */
class ProfileDetailsFragment : SimpleScreenFragment() {
    /**
     * A missing title gives an empty screen title.
     */
    override fun screenTitle(): CharSequence = requireArguments().getString("title") ?: ""

    /**
     * The items are read back with an unchecked cast, so they must be the ArrayList<DetailsItem>
     * that Builder stored. Rows follow the list order, and a detail with title "City" and value
     * "X" becomes "City: X".
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireArguments().getSerializable("items") as ArrayList<DetailsItem>).forEach { addRow(it.title + ": " + it.value) }
    }

    class Builder(items: ArrayList<DetailsItem>, title: String) : Navigator(ProfileDetailsFragment::class.java) {
        init {
            args.putSerializable("items", items)
            args.putString("title", title)
        }
    }
}
