// Placeholder for the first-commit file src/main/java/com/dalsaza/lite/fragments/gifts/GiftsCatalogFragment.java
// (gifts part) until that part brings it into the build: delete this file then. Only what the profile
// part calls: the gift catalog opened for users, showing whom the gift is for.
package com.dalsaza.lite.fragments.gifts

import android.content.Context
import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.dto.user.UserProfile
import com.vk.navigation.Navigator

class GiftsCatalogFragment : SimpleScreenFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_gift)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireArguments().getIntegerArrayList("user_ids")?.forEach { addRow("id$it") }
    }

    companion object {
        @JvmStatic
        fun startForProfile(context: Context, profile: UserProfile?, ref: String) =
            startForUsers(context, ArrayList<Int>().apply { profile?.let { add(it.uid) } }, ref)

        @JvmStatic
        fun startForUsers(context: Context, userIds: ArrayList<Int>, ref: String) =
            Navigator(GiftsCatalogFragment::class.java, Bundle().apply {
                putIntegerArrayList("user_ids", userIds)
                putString("ref", ref)
            }).go(context)
    }
}
