/*
 * Hosts a full-screen story editing dialog over a layout passed in by the caller. That layout must
 * be a ViewGroup that holds a view with the id story_dialog_done. Construction styles the root,
 * wires the done button, lets the subclass fill the content, and shows the keyboard once layout
 * finishes. The presenter from getPresenter is started in onCreate, paused and resumed on request,
 * and stopped in dismiss, while the keyboard workaround is attached in show and detached in
 * dismiss.
 */
package com.vk.stories.clickable.dialogs.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.dalsaza.lite.R
import com.vk.attachpicker.stickers.StickerDialogUtils
import com.vk.core.util.AndroidBug5497WindowWorkaround
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.getColorCompat
import com.vk.extensions.runAfterLayout
import com.vk.extensions.setOnClickListenerWithLock

/**
 * Base dialog with common features
 *  - Keyboard avoidance
 *  - Presenter (P)
 */
abstract class StoryBaseDialog<P : StoryBaseDialogContract>(
    view: View
) : Dialog(view.context, StickerDialogUtils.getDialogTheme(true, view.context)), StoryBaseDialogView<P>,
    View.OnClickListener {

    private val rootViewGroup: ViewGroup
    private val confirmView: View
    private val keyboardWorkaround: AndroidBug5497WindowWorkaround

    override fun isConfirmEnabled(): Boolean {
        return confirmView.isEnabled
    }

    override fun setConfirmEnabled(enabled: Boolean) {
        confirmView.isEnabled = enabled
        // A disabled confirm view is drawn at half opacity; isConfirmEnabled reads only isEnabled,
        // never the alpha.
        confirmView.alpha = if (enabled) 1f else 0.5f
    }

    protected fun getConfirmView(): View {
        return confirmView
    }

    abstract fun setupContent(container: ViewGroup)

    override fun close() {
        dismiss()
    }

    /**
     * Open so a subclass can pick which view gets focus when the keyboard is shown after the first
     * layout.
     */
    protected open fun getContainer(): View = rootViewGroup

    fun pausePresenter() {
        getPresenter()?.onPause()
    }

    override fun dismiss() {
        // Stops the presenter and detaches the workaround before the window goes away, balancing
        // the attach done in show.
        getPresenter()?.onStop()
        keyboardWorkaround.detach()
        super.dismiss()
    }

    fun resumePresenter() {
        getPresenter()?.onResume()
    }

    init {
        rootViewGroup = view as ViewGroup
        keyboardWorkaround = AndroidBug5497WindowWorkaround(window!!, view)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        rootViewGroup.setBackgroundColor(rootViewGroup.context.getColorCompat(R.color.story_dialog_background))

        confirmView = rootViewGroup.findViewById<View>(R.id.story_dialog_done)
            .apply {
                setOnClickListenerWithLock(this@StoryBaseDialog)
            }

        setupContent(rootViewGroup)

        // Waits for layout so the container can take focus; onKeyboardShown then fires 300 ms
        // later, after the keyboard has had time to appear.
        rootViewGroup.runAfterLayout {
            KeyboardUtils.showKeyboard(getContainer())
            rootViewGroup.postDelayed({ onKeyboardShown() }, 300)
        }

        setContentView(view)
    }

    protected open fun onKeyboardShown() {}

    override fun onClick(v: View?) {
        when (v?.id) {
            // done button
            R.id.story_dialog_done -> getPresenter()?.onDone()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialog.onCreate runs when the dialog is first shown, so the presenter starts then and
        // not at construction.
        getPresenter()?.onStart()
    }

    override fun show() {
        super.show()
        keyboardWorkaround.attach()
    }
}
