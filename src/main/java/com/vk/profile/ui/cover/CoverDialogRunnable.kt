/*
 * Runs once, after the dialog's root layout is laid out, making the full-screen layer visible and
 * reparenting the overlay and app bar into it. It then sets the animator to the opened state and
 * plays the open animation, which hands playback from the inline pager to the full-screen one.
 */
package com.vk.profile.ui.cover

import android.view.ViewGroup
import com.google.android.material.appbar.AppBarLayout
import com.vk.extensions.show

class CoverDialogRunnable(private val dialog: CoverDialog) : Runnable {

    override fun run() {
        dialog.animatedLayout.alpha = 1F
        dialog.blackoutView?.show()
        dialog.animator_.updatePositions(dialog.getPagerView(), dialog.overlayView, dialog.contentView, dialog.presenter.parallax!!, true)

        dialog.overlayView?.apply {
            // The parent and scroll flags are saved before the views are detached, so the dismiss
            // paths can put them back.
            dialog.overlayParent = parent as ViewGroup?
            dialog.overlayParent?.removeView(this)
            dialog.animatedLayout.addView(this)
        }

        dialog.appBarView?.apply {
            dialog.appBarParent = parent as ViewGroup?
            (layoutParams as? AppBarLayout.LayoutParams)?.let { dialog.appBarOffset = it.scrollFlags }
            dialog.appBarParent?.removeView(this)
            dialog.animatedLayout.addView(this)
        }

        dialog.animator_.setOpened(true)

        dialog.animator_.setProgress(dialog.getPagerView(), dialog.overlayView, dialog.contentView, dialog.presenter.parallax!!, 1f)

        dialog.animator_.animateOpen(dialog.getPagerView(), dialog.overlayView, dialog.contentView, dialog.presenter.parallax!!) {
            // When the animation completes, the pager is enabled, the inline pager is bound with
            // false, playback resumes and a pager tap dismisses.
            dialog.getPagerView().setEnabling(true)
            dialog.communityModel?.bindPager(dialog.weakPager!!, false)

            dialog.getPagerView().resume()
            dialog.getPagerView().setTapListener { dialog.dismiss() }
            dialog.animator_.applyOpenedState(dialog.getPagerView(), dialog.overlayView, dialog.contentView, dialog.presenter.parallax!!)
        }
    }
}
