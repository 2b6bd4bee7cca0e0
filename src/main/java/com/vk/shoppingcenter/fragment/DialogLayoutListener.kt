package com.vk.shoppingcenter.fragment

import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager

import com.vk.core.util.Screen

/**
 * Sizes the onboarding dialog once its decor view has been laid out, then unregisters itself.
 */
class DialogLayoutListener(
    private val window: Window
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // A decor view already at least dialogWidth wide gets that width, or MATCH_PARENT when
        // dialogWidth exceeds the screen width.
        if (window.decorView.width >= OnboardingFragment.dialogWidth) {
            val newWidth: Int = if (OnboardingFragment.dialogWidth > Screen.width()) WindowManager.LayoutParams.MATCH_PARENT else OnboardingFragment.dialogWidth
            window.apply {
                WindowManager.LayoutParams().apply {
                    copyFrom(attributes)
                    width = newWidth
                    attributes = this
                }
            }
        }
        // Final size is the content size plus the decor padding on each side, for example 480dp
        // wide plus left and right padding; a screen narrower than dialogWidth keeps MATCH_PARENT.
        window.apply {
            attributes = attributes.apply {
                height = OnboardingFragment.dialogHeight + window.decorView.paddingTop + window.decorView.paddingBottom
                width = if (OnboardingFragment.dialogWidth > Screen.width()) WindowManager.LayoutParams.MATCH_PARENT else OnboardingFragment.dialogWidth + window.decorView.paddingLeft + window.decorView.paddingRight
            }
        }
        // Removed after the first pass, because changing attributes triggers another layout that
        // would call this again.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
