/*
 * Shows a second, full-screen cover pager over the activity's content and animates it open from
 * the inline pager and back. The constructor builds a root layout holding an animated layer (the
 * new pager) and a dimming view, adds it to the window and pauses both pagers. After the first
 * layout it posts CoverDialogRunnable, which moves the overlay and app bar into the animated layer
 * and plays the open animation. animateDismiss runs at most once and either fades out or animates
 * back. Both paths end in finishDismiss, which reparents the moved views and restores orientation,
 * headset notifications and model flags.
 */
package com.vk.profile.ui.cover

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.vk.core.ui.themes.DynamicColorHolder
import com.vk.core.ui.themes.Themable
import com.vk.core.util.color
import com.vk.core.utils.OrientationListener
import com.vk.extensions.doAfterLayout
import com.vk.extensions.getStatusBarHeightPx
import com.vk.extensions.hide
import com.vk.extensions.onClick
import com.vk.music.notifications.headset.HeadsetNotificationManager
import com.vk.navigation.Dismissed
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.tracking.LiveCoversTracker
import com.vk.profile.ui.BaseProfileFragment
import com.dalsaza.lite.audio.utils.WakeLockEx
import java.lang.ref.WeakReference

class CoverDialog(
    pager: CoverViewPager?,
    private val activity: Activity,
    val overlayView: View?,
    val presenter: CommunityPresenter,
    val appBarView: View?
) : Dismissed, View.OnLayoutChangeListener {

    private val dialogContext = activity
    /**
     * Set by the first animateDismiss call, so later dismiss requests from the root tap or the
     * pager tap are ignored.
     */
    private var dismissing = false
    /**
     * The inline pager is held weakly and is read through weakPager; init and the animator
     * dereference it with !!, so it must be alive at construction.
     */
    private val pagerRef = WeakReference(pager)
    private val animator = CoverDialogAnimator(this, weakPager!!, presenter.parallax!!)
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * A separate pager fed the same model; this is the view that is animated and played
     * full-screen.
     */
    private val pager = CoverViewPager(dialogContext).apply {
        setOrUpdateModel(communityModel)
        setFullScreen(true)
    }
    val animatedLayout = FrameLayout(dialogContext)
    val contentView: View
    val colorHolder = DynamicColorHolder(2130969124)
    /**
     * Shared by every BlackoutView; setBlackoutAlpha changes its alpha and applyTheme resets its
     * color.
     */
    val paint: Paint = Paint().apply { color = colorHolder.color }
    var coverWidth = 0
    private val rootLayout = CoverRootLayout(this, dialogContext).apply {
        // BlackoutView uses this value as its exact height, so the dim layer covers COVER_HEIGHT
        // pixels.
        this@CoverDialog.coverWidth = BaseProfileFragment.COVER_HEIGHT
        getStatusBarHeightPx(context)
        // A tap anywhere on the root layout starts the dismiss.
        onClick { this@CoverDialog.dismiss() }
    }
    val handler: Handler
    private val orientationListener: OrientationListener
    private val wakeLock: WakeLockEx
    /**
     * Last content size seen by onLayoutChange, so relayout is requested only when the size really
     * changes.
     */
    private var lastHeight = 0
    private var lastWidth = 0
    var blackoutView: View? = null
        private set
    /**
     * overlayParent, appBarParent and appBarOffset are filled by CoverDialogRunnable before
     * reparenting; appBarOffset holds AppBarLayout scroll flags, which the dismiss paths put back.
     */
    var overlayParent: ViewGroup? = null
    var appBarParent: ViewGroup? = null
    var appBarOffset: Int? = null

    val communityModel get() = presenter.coverModel

    val weakPager get() = pagerRef.get()

    fun setOnDismissCallback(callback: (() -> Unit)?) {
        onDismissCallback = callback
    }

    fun setBlackoutAlpha(fraction: Float) {
        // Maps the fraction to an alpha by truncation, e.g. 0.5 gives 127 and 1.0 gives 255.
        paint.setAlpha((fraction * 255).toInt())
        blackoutView?.invalidate()
    }

    fun setStatusBarHeight(marginTop: Int) {
    }

    fun getPagerView(): CoverViewPager {
        return this.pager
    }

    val animator_
        get() = animator

    inner class BlackoutView(context: Context) : View(context), Themable {

        val blackoutColor = context.color(2131099723)

        override fun onDraw(c: Canvas?) {
            super.onDraw(c)
            c?.drawPaint(paint)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Keeps the width from the parent's spec but forces the height to exactly coverWidth.
            setMeasuredDimension(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(coverWidth, View.MeasureSpec.EXACTLY))
        }

        override fun applyTheme() {
            paint.color = colorHolder.color
        }
    }

    override fun animateDismiss(animated: Boolean) {
        if (dismissing) {
            return
        }
        dismissing = true
        communityModel?.unregister(dialogContext)
        presenter.parallax?.isScrollLocked = false
        // With no cover model there is nothing to animate back to, so the views are restored at
        // once and the layer fades over 300 ms; finishDismiss runs from onAnimationEnd.
        if (communityModel == null) {
            animator.restoreViews(overlayView, contentView)
            (appBarView?.parent as ViewGroup?)?.removeView(appBarView)
            appBarView?.translationY = 0.0f
            appBarParent?.addView(appBarView)
            appBarOffset?.let {
                (appBarView?.layoutParams as? AppBarLayout.LayoutParams)?.let { params ->
                    params.scrollFlags = it
                }
            }
            // Parallax scroll state is refreshed only after the app bar is laid out again in its
            // own parent.
            appBarView?.doAfterLayout {
                presenter.parallax?.refreshScrollState()
            }
            animatedLayout.animate().alpha(0.0f).setDuration(300).setListener(object :
                Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    finishDismiss()
                }
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
            }).start()
            return
        }
        val item = communityModel!!.items[communityModel!!.currentPosition]
        LiveCoversTracker.trackFullScreen(false, item.trackingKey, presenter.communityId!!)
        // The full-screen pager is disabled and the inline pager is synced and paused before the
        // close animation starts.
        pager.setEnabling(false)
        weakPager?.setOrUpdateModel(communityModel)
        pager.getCurrentViewItem()?.getVideoTextureView()
        pager.pause()
        weakPager?.let { communityModel?.bindPager(it, true) }
        communityModel?.fullScreenValidators?.setValid(2, true)

        // The close animation starts 64 ms later, after positions are recomputed with the pager
        // background cleared.
        handler.postDelayed({
            pager.background = null
            animator.updatePositions(pager, overlayView, contentView, presenter.parallax!!, true)
            animator.animateClose(pager, overlayView, contentView, presenter.parallax!!) {
                // If the inline pager is gone, finish at once; otherwise unbind, sync playback
                // into it, and finish 64 ms later.
                val pager = weakPager
                if (pager == null) {
                    finishDismiss()
                } else {
                    communityModel?.bindPager(pager, false)
                    communityModel?.syncPager(pager)
                    this.pager.postDelayed({
                        finishDismiss()
                    }, 64L)
                }
            }
        }, 64L)
    }

    init {
        handler = Handler()
        orientationListener = OrientationListener(activity)
        communityModel?.setFullScreenShown(true)
        communityModel?.previewValidators?.setValid(2, true)
        HeadsetNotificationManager.pause()
        HeadsetNotificationManager.hide()
        wakeLock = WakeLockEx(dialogContext, CoverDialog::class.java.name)

        // Parallax scrolling stays locked while full-screen; animateDismiss unlocks it.
        presenter.parallax?.isScrollLocked = true
        communityModel?.prepareFullScreen()
        communityModel?.register(dialogContext)
        activity.getRequestedOrientation()
        orientationListener.enable()
        orientationListener.start()

        // The view tree is built before addContentView; the blackout stays hidden and the layer
        // transparent until the runnable reveals them, so nothing flashes in the wrong position.
        animatedLayout.addView(this.pager)
        rootLayout.addView(animatedLayout)
        blackoutView = BlackoutView(dialogContext).also {
            rootLayout.addView(it)
            animator.setBlackoutView(it)
        }
        // Captured before the root layout is added, so it refers to the activity's own content
        // view.
        contentView = activity.findViewById(android.R.id.content)
        activity.window.addContentView(
            rootLayout,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        blackoutView?.hide()
        animatedLayout.alpha = 0.0f

        // The inline pager stays paused and bound with true while full-screen, until the open
        // animation's callback rebinds it with false.
        weakPager!!.pause()
        communityModel?.bindPager(weakPager!!, true)
        this.pager.pause()

        // Waiting for layout gives the animator measured sizes, then another 64 ms passes before
        // opening.
        rootLayout.doAfterLayout {
            handler.postDelayed(CoverDialogRunnable(this), 64L)
        }
        communityModel?.fullScreenValidators?.setValid(2, true)
        LiveCoversTracker.trackFullScreen(true, communityModel!!.items[communityModel!!.currentPosition].trackingKey, presenter.communityId!!)
        // Removed again in finishDismiss.
        contentView.addOnLayoutChangeListener(this)
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // For example, a rotation from 1080x1920 to 1920x1080 triggers one pager relayout 100 ms
        // later, while a repeated pass at the same size does nothing.
        if (v.measuredHeight != lastHeight || v.measuredWidth != lastWidth) {
            lastHeight = v.measuredHeight
            lastWidth = v.measuredWidth
            pager.postDelayed({ pager.requestLayout() }, 100)
        }
    }

    /**
     * Undoes what init and the runnable set up: moved views go back to their saved parents before
     * animator.restoreViews, and the root layout is removed before the dismiss callback runs.
     */
    fun finishDismiss() {
        contentView.removeOnLayoutChangeListener(this)
        wakeLock.release()
        HeadsetNotificationManager.resume()
        (overlayView?.parent as ViewGroup?)?.removeView(overlayView)
        overlayView?.translationY = 0.0f
        overlayParent?.addView(overlayView)
        (appBarView?.parent as ViewGroup?)?.removeView(appBarView)
        appBarView?.translationY = 0.0f
        appBarParent?.addView(appBarView)
        appBarOffset?.let { offset ->
            (appBarView?.layoutParams as? AppBarLayout.LayoutParams)?.let { params ->
                params.scrollFlags = offset
            }
        }
        communityModel?.fullScreenValidators?.setValid(2, false)
        animator.cancel()
        animator.restoreViews(overlayView, contentView)
        (rootLayout.parent as ViewGroup?)?.removeView(rootLayout)
        (activity.window.decorView as ViewGroup).removeView(rootLayout)
        onDismissCallback?.invoke()
        weakPager?.resume()
        orientationListener.stop()
        // Orientation is restored after the listener stops, so no further rotation updates
        // override it.
        orientationListener.restoreOrientation()
        orientationListener.disable()
        communityModel?.setFullScreenShown(false)
        communityModel?.previewValidators?.setValid(2, true)
    }
}
