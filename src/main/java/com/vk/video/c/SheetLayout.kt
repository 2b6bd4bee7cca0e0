/*
 * Holds the listeners that drive the video albums bottom sheet: one click opens albums and closes
 * the sheet, the other only closes it. The show and dismiss listeners report the tag
 * "menu_video_albums_dialog" to an optional callback. On dismissal, ConfigChangeListener is also
 * removed from the LifecycleHandler so it no longer resizes a closed dialog.
 */
package com.vk.video.c

import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import com.vk.core.util.Screen
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.navigation.ModalDialogCallback
import com.vk.video.VideoAlbumsController
import com.dalsaza.lite.dialogs.VKBottomSheetDialog

internal class SheetLayout {

    class AlbumsClickListener(
        private val dialog: VKBottomSheetDialog,
        private val controller: VideoAlbumsController,
        private val wrapper: ContextThemeWrapper
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // The albums screen is opened with the given theme wrapper before the sheet is
            // dismissed.
            controller.openAlbums(wrapper)
            dialog.dismiss()
        }
    }

    class DismissClickListener(
        private val dialog: VKBottomSheetDialog,
        controller: VideoAlbumsController,
        wrapper: ContextThemeWrapper
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    class DialogShowListener(private val callback: ModalDialogCallback?) : DialogInterface.OnShowListener {

        override fun onShow(dialog: DialogInterface) {
            callback?.onDialogShown("menu_video_albums_dialog")
        }
    }

    class DialogDismissListener(
        private val callback: ModalDialogCallback?,
        private val handler: LifecycleHandler,
        private val listener: ConfigChangeListener
    ) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
            callback?.onDialogDismissed("menu_video_albums_dialog")
            // This must run on every dismissal, or the handler keeps a reference to this dialog.
            handler.removeListener(listener)
        }
    }

    class ConfigChangeListener(private val dialog: VKBottomSheetDialog) : LifecycleListener() {

        // Re-applies the sheet heights for the new configuration.
        override fun updateLayout(configuration: Configuration) {
            // Integer math gives half the display height, for example 1920 * 5 / 10 = 960, and
            // 1081 * 5 / 10 = 540.
            dialog.setPeekHeight((Screen.displayHeight() * 5) / 10)
            dialog.setMaxHeight(VideoAlbumsSheet.heightFor(configuration))
        }
    }
}
