/*
 * Posted by CommunityParallax to set the status bar icon style. It forces non-light while parallax
 * is on and the header is not expanded; otherwise it follows the theme's lightness.
 */
package com.vk.profile.ui.community

import androidx.fragment.app.FragmentActivity

import com.vk.core.ui.themes.VKThemeHelper
import com.vk.extensions.ActivityExt

internal class StatusBarUpdater(private val activity: FragmentActivity, private val parallax: CommunityParallax) : Runnable {
    override fun run() {
        val decorView = activity.window?.decorView
        val isLight: Boolean = if (!parallax.isExpanded && parallax.isParallaxEnabled()) false else VKThemeHelper.theme().isLight()
       ActivityExt.setLightStatusBar(activity, decorView, isLight)
    }
}
