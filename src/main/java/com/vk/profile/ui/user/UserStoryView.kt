package com.vk.profile.ui.user

import com.dalsaza.lite.fragments.ProfileFragment
import com.vk.profile.view.ProfileStoriesView

/** The stories row of a user's profile. */
class UserStoryView(fragment: ProfileFragment) : ProfileStoriesView(fragment.requireContext())
