/*
 * Shows a four-page onboarding pager either as a full fragment or as a dialog. Both paths build
 * the view through createOnboardingView, which pairs the page list with a pager adapter and a
 * button-text lookup. They differ in what finishing does: the fragment calls finish(), while the
 * dialog dismisses itself. The dialog path also sets a window background and registers
 * DialogLayoutListener, which sizes the window from dialogWidth and dialogHeight once the decor
 * view has been laid out.
 */
package com.vk.shoppingcenter.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.navigation.Navigator
import com.vk.navigation.interfaces.FragmentWithoutBottomMenuBar
import com.dalsaza.lite.R

class OnboardingFragment : FragmentImpl(), FragmentWithoutBottomMenuBar {
    class OnboardingNavigator : Navigator(OnboardingFragment::class.java)

    companion object {
        private fun getOnboardingPages(): List<OnboardingPage> {
            return listOf(
                OnboardingPage(
                    R.drawable.market_vk,
                    R.string.onboarding_1_title,
                    R.string.onboarding_1_subtitle,
                    R.string.onboarding_1_button
                ),
                OnboardingPage(
                    R.drawable.analytics,
                    R.string.onboarding_2_title,
                    R.string.onboarding_2_subtitle,
                    R.string.onboarding_2_button
                ),
                OnboardingPage(
                    R.drawable.comments,
                    R.string.onboarding_3_title,
                    R.string.onboarding_3_subtitle,
                    R.string.onboarding_3_button
                ),
                OnboardingPage(
                    R.drawable.admin,
                    R.string.onboarding_4_title,
                    R.string.onboarding_4_subtitle,
                    R.string.onboarding_4_button
                )
            )
        }

        /**
         * One page list feeds both the adapter and the button-text lambda, so position i always
         * reads page i's button text. Inflating with attachToRoot false returns the layout root,
         * and the OnboardingView is looked up inside it.
         */
        fun createOnboardingView(inflater: LayoutInflater, container: ViewGroup?): OnboardingView {
            return inflater.inflate(R.layout.market_view_onboarding, container, false).findViewById<OnboardingView>(R.id.market_onboarding_view).apply {
                getOnboardingPages().let {
                    setPages(OnboardingPagerAdapter(it)) { position -> it[position].buttonText }
                }
            }
        }

        fun showAsDialog(context: Context) {
            val inflater = LayoutInflater.from(context)
            // This root is never shown; it serves only as the parent for inflation.
            val rootView = inflater.inflate(R.layout.market_empty_catalog, null, false) as ViewGroup
            val onboardingView = createOnboardingView(inflater, rootView)
            val dialog = AlertDialog.Builder(context)
                .setView(onboardingView)
                .setCancelable(true)
                .show()
            // The window is adjusted after show(). The layout listener then waits for the decor
            // view's next layout before sizing it.
            dialog.window?.let { window ->
                window.setBackgroundDrawable(VkUiDrawableHelper.Factory.createDialogBackground())
                val viewTreeObserver = window.decorView.viewTreeObserver
                viewTreeObserver.addOnGlobalLayoutListener(DialogLayoutListener(window))
            }
            // Finishing, whether from the last page or the close button, dismisses the dialog.
            onboardingView.onFinishedListener = { dialog.dismiss() }
        }

        /**
         * Pixel sizes converted from dp once, when the companion is initialised;
         * DialogLayoutListener reads them.
         */
        val dialogWidth = Screen.dp(480)
        val dialogHeight = Screen.dp(576)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createOnboardingView(inflater, container).apply {
            // In fragment form, finishing closes the fragment instead of a dialog.
            onFinishedListener = { this@OnboardingFragment.finish() }
        }
    }
}
