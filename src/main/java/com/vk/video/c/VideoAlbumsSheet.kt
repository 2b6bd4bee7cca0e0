/*
 * Builds a two-row bottom sheet in code. It is sized for the current orientation and resized on
 * configuration changes through a lifecycle handler installed on the activity. heightFor gives the
 * full display height in landscape and 7/10 of it otherwise: 2000 px in portrait gives 1400,
 * multiplied before dividing so no precision is lost. The show and dismiss listeners receive the
 * optional callback. The dismiss listener also gets the handler and the resize listener registered
 * here.
 */
package com.vk.video.c

import android.content.res.Configuration
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.dialogs.VKBottomSheetDialog
import com.vk.core.util.Screen
import com.vk.core.widget.LifecycleHandler
import com.vk.navigation.ModalDialogCallback
import com.vk.video.VideoAlbumsController

/** The video menu sheet: Albums opens the user's video albums, Cancel closes it. */
object VideoAlbumsSheet {
    /** The sheet takes at most 70% of the screen's height (the whole of it in landscape). */
    fun heightFor(configuration: Configuration): Int =
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) Screen.displayHeight()
        else Screen.displayHeight() * 7 / 10

    fun show(activity: FragmentActivity, callback: ModalDialogCallback?): VKBottomSheetDialog {
        val dialog = VKBottomSheetDialog(activity)
        // This app-themed wrapper and the one controller go to both row listeners.
        val wrapper = ContextThemeWrapper(activity, activity.applicationInfo.theme)
        val controller = VideoAlbumsController()
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Adds a padded row at least 48 dp high to content and returns it, so the caller can set
        // its click listener.
        fun item(text: Int) = TextView(activity).apply {
            setText(text)
            gravity = Gravity.CENTER_VERTICAL
            minHeight = Screen.dp(48)
            setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
            content.addView(this)
        }
        item(R.string.video_albums).setOnClickListener(SheetLayout.AlbumsClickListener(dialog, controller, wrapper))
        item(R.string.cancel).setOnClickListener(SheetLayout.DismissClickListener(dialog, controller, wrapper))
        dialog.setContentView(content)
        val handler = LifecycleHandler.install(activity)
        val resize = SheetLayout.ConfigChangeListener(dialog)
        handler.addListener(resize)
        // Applied once now with the current configuration, so the first layout already fits.
        resize.updateLayout(activity.resources.configuration)
        dialog.setOnShowListener(SheetLayout.DialogShowListener(callback))
        dialog.setOnDismissListener(SheetLayout.DialogDismissListener(callback, handler, resize))
        // Returned so the caller can keep or dismiss the dialog.
        dialog.show()
        return dialog
    }
}
