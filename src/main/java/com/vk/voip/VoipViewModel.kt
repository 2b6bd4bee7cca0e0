package com.vk.voip

import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.vk.common.AppStateTracker
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.core.util.AppContextHolder
import com.vk.dto.user.UserProfile
import com.vk.navigation.Navigator

/**
 * Starts calls. The call engine is not part of this app, so a call shows its screen (whom it
 * calls, audio or video) and connects nothing.
 */
object VoipViewModel {
    fun startCall(user: UserProfile, source: String, withVideo: Boolean, payload: Any?, ref: String) {
        Navigator(CallFragment::class.java).apply {
            args.putString("name", user.fullName)
            args.putBoolean("video", withVideo)
        }.go(AppStateTracker.getTopActivity() ?: AppContextHolder.context)
    }

    class CallFragment : SimpleScreenFragment() {
        override fun screenTitle(): CharSequence = getString(if (requireArguments().getBoolean("video")) R.string.profile_video_call else R.string.profile_call)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            addRow(getString(R.string.profile_call_started, requireArguments().getString("name")))
        }
    }
}
