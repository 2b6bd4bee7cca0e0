// Stand-in for the messaging UI module's bridge to the app (not served): the friend picker, the
// photo pickers (camera, the app's gallery picker) and the dialog screen, each started for its caller.
package com.vk.im.ui.bridges

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.ImagePickerActivity
import com.vk.bridges.UsersBridgeProvider
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.stat.scheme.SchemeStat
import java.io.File

class ImUiBridge {
    class Users {
        fun pickFriends(
            launcher: ActivityLauncher, multiSelect: Boolean, withContacts: Boolean, requestCode: Int, excludedIds: List<Int>?,
            title: String, doneText: String, preselectedIds: List<Int>, lockIds: List<Int>, from: SchemeStat.EventScreen
        ) {
            val picker = UsersBridgeProvider.PickerNavigator(title, doneText, preselectedIds, lockIds)
            launcher.startActivityForResult(picker.intent(AppContextHolder.context), requestCode)
        }
    }

    class ImagePicker {
        /** The camera writes the photo to a new file named in the "output" extra. */
        fun takePhoto(launcher: ActivityLauncher, requestCode: Int) {
            val file = File(AppContextHolder.context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            launcher.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), requestCode)
        }

        fun pickFromGallery(launcher: ActivityLauncher, requestCode: Int) {
            launcher.startActivityForResult(ImagePickerActivity.builder().intent(AppContextHolder.context), requestCode)
        }
    }

    class Dialogs {
        fun showDialogScreen(activity: Activity, dialog: DialogExt) = openDialog(activity, dialog.id, dialog)

        fun openDialog(activity: Activity, dialogId: Int, dialog: DialogExt) {
            Navigator(DialogFragment::class.java).apply { args.putParcelable(NavigatorKeys.DIALOG, dialog) }.go(activity)
        }
    }

    /** The dialog screen in its plainest form: the chat's title. */
    class DialogFragment : FragmentImpl() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply {
                gravity = Gravity.CENTER
                text = requireArguments().getParcelable<DialogExt>(NavigatorKeys.DIALOG)?.info()?.title
            }
    }

    fun users() = Users()

    fun imagePicker() = ImagePicker()

    fun dialogs() = Dialogs()
}

object ImUiBridgeProvider {
    private val bridge = ImUiBridge()

    @JvmStatic
    fun get() = bridge
}
