/*
 * Gives the permission lists used by callers and checks that all of them are granted. For requests
 * it either answers at once or adds a headless RequestFragment to the activity. That fragment asks
 * the system when it is created, removes itself on the answer, and calls the onGranted or onDenied
 * callback given to setup. setup must run before the fragment is added, because its onCreate reads
 * what setup stored.
 */
package com.vk.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vk.core.util.toActivity

/** Checks and asks for runtime permissions, answering through callbacks. */
object PermissionHelper {
    @JvmStatic
    val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Returns a new array on each call, so callers may change it freely.
     */
    @JvmStatic
    fun getContactsPermissions() = arrayOf(Manifest.permission.READ_CONTACTS)

    @JvmStatic
    fun getCameraPermissions() = arrayOf(Manifest.permission.CAMERA)

    @JvmStatic
    fun getStoragePermissions() = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Runs onGranted at once when all are granted; otherwise asks the system (the title and text
     * are the rationale) and runs onGranted or onDenied with the refused ones. Without an activity
     * to ask from, the request is denied.
     */
    fun requestPermissions(
        context: Context?, permissions: Array<String>, titleRes: Int, textRes: Int,
        onGranted: () -> Unit, onDenied: (List<String>) -> Unit = {}
    ) {
        // A null context skips the check and ends up denied below.
        if (context != null && hasPermissions(context, permissions)) {
            onGranted()
            return
        }
        // A plain Context or a non-FragmentActivity has no support fragment manager to host the
        // request.
        val activity = context?.toActivity() as? FragmentActivity
        if (activity == null) {
            // Every requested permission is reported as denied.
            onDenied(permissions.toList())
            return
        }
        val request = RequestFragment()
        request.setup(permissions, onGranted, onDenied)
        // The fragment is added synchronously and even after state has been saved, so the request
        // is not lost to a pending transaction.
        activity.supportFragmentManager.beginTransaction().add(request, "permissions").commitNowAllowingStateLoss()
    }

    /** A headless fragment that asks once and removes itself when answered. */
    class RequestFragment : Fragment() {
        /**
         * Empty defaults stay in place until setup fills them.
         */
        private var permissions: Array<String> = emptyArray()
        private var onGranted: () -> Unit = {}
        private var onDenied: (List<String>) -> Unit = {}

        fun setup(permissions: Array<String>, onGranted: () -> Unit, onDenied: (List<String>) -> Unit) {
            this.permissions = permissions
            this.onGranted = onGranted
            this.onDenied = onDenied
        }

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            @Suppress("DEPRECATION")
            requestPermissions(permissions, 1)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Removed first, so the fragment is gone whichever callback runs.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // A permission with no matching grant result counts as denied: asking for CAMERA and
            // READ_CONTACTS with results granted and refused gives denied = [READ_CONTACTS].
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            // An empty result, as from an interrupted request, is neither a grant nor a list of
            // refusals, so onDenied gets every permission this fragment asked for.
            if (permissions.isNotEmpty() && denied.isEmpty()) onGranted() else onDenied(denied.ifEmpty { this.permissions.toList() })
        }
    }
}
