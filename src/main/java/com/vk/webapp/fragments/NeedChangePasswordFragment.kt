/*
 * Shows a web security page that asks the user to change the password or log out, and connects
 * that page's JavaScript calls to native screens. ChangePasswordNavigator builds the page URL from
 * an issue string and decides whether back presses are swallowed. The bridge receives calls off
 * the main thread and posts its work to the UI thread. A password change starts an activity with
 * request code 101, and only an OK result from it finishes this fragment. Logout asks for
 * confirmation, runs the logout in the background, then dismisses the progress dialog and restarts
 * navigation.
 */
package com.vk.webapp.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface

import core.ui.widget.dialogs.VKProgressDialog

import com.vk.bridges.AuthBridge
import com.vk.bridges.AccountStore
import com.vk.core.concurrent.VkExecutors
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.util.LangUtils
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.AndroidBridge
import com.vk.webapp.bridges.UiFragmentAndroidBridge
import com.dalsaza.lite.ChangePasswordActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils

class NeedChangePasswordFragment : VkUiFragment(), FragmentWithoutBottomMenuBar {
    // The back press is swallowed when the screen was opened with "key_no_close".
    public override fun onBackPressed(): Boolean {
        // When key_no_close is true this returns true without calling super, so default back
        // handling never runs; otherwise the superclass decides.
        return (arguments?.getBoolean("key_no_close") ?: false) || super.onBackPressed()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 101 is the request code used by VKWebAppChangePassword; a cancelled or failed result
        // leaves this screen open.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    companion object {
        private fun buildSecurityUrl(issue: String): String {
            // The "#" goes in as an already-encoded path segment, so it is kept literally instead
            // of being escaped, and the lang and security_issue parameters are appended after it.
            return Uri.Builder().scheme("https").authority(VkUiFragment.getVkUiHost()).appendPath("security").appendEncodedPath("#").appendQueryParameter("lang", LangUtils.getLanguage()).appendQueryParameter("security_issue", issue).build().toString()
        }
    }

    class ChangePasswordNavigator(issue: String) : Navigator(NeedChangePasswordFragment::class.java) {
        init {
            this.args.putString("key_url", buildSecurityUrl(issue))
            // Only the exact issue "suspicious_login" blocks back presses; any other issue string
            // leaves them enabled.
            this.args.putBoolean("key_no_close", issue == "suspicious_login")
        }
    }

    public override fun provideBridge(): AndroidBridge {
        return this.androidBridge
    }

    /**
     * Created once per fragment instance, so provideBridge returns the same object on every call.
     */
    private val androidBridge: AndroidBridge = ChangePasswordBridge()

    private inner class ChangePasswordBridge : UiFragmentAndroidBridge(this@NeedChangePasswordFragment.getDelegate()) {

        @JavascriptInterface
        fun VKWebAppChangePassword(json: String?) {
            // This runs on the calling thread before the activity start is posted; the json
            // argument is not read.
            this@NeedChangePasswordFragment.setCloseEnabled(false)
            // Methods marked JavascriptInterface are invoked on a WebView thread, not the main
            // thread, so starting the activity is posted to the UI thread.
            ViewUtils.runOnUiThread(Runnable {
                this@NeedChangePasswordFragment.startActivityForResult(Intent(this@ChangePasswordBridge.getContext(), ChangePasswordActivity::class.java), 101)
            })
        }

        @JavascriptInterface
        fun VKWebAppLogout(json: String?) = ViewUtils.runOnUiThread(Runnable {
            val activity = this@NeedChangePasswordFragment.activity!!
            val dialogBuilder = VkAlertDialog.Builder(activity)
            dialogBuilder.setMessage(R.string.logout_message)

            dialogBuilder.setTitle(R.string.logout_title)

            dialogBuilder.setPositiveButton(R.string.profile_yes, DialogInterface.OnClickListener { dialog, which ->
                val progressDialog = VKProgressDialog(this@NeedChangePasswordFragment.activity!!)
                progressDialog.setMessage(this@NeedChangePasswordFragment.getString(R.string.logout_progress))
                progressDialog.show()
                progressDialog.setCancelable(false)
                // The progress dialog is made non-cancelable so it stays up while logout runs on
                // the background executor.
                VkExecutors.INSTANCE.getBackgroundExecutor().submit(Runnable {
                    AuthBridge.getInstance().logout(AccountStore.INSTANCE)
                    // Dismissing the dialog and restarting navigation touch UI state, so they hop
                    // back to the UI thread once logout returns.
                    ViewUtils.runOnUiThread(Runnable {
                        ViewUtils.dismissDialog(progressDialog)
                        // If the host activity is not a NavigationDelegateProvider, the dialog is
                        // still dismissed but no restart happens.
                        if (this@NeedChangePasswordFragment.activity is NavigationDelegateProvider) {
                            (this@NeedChangePasswordFragment.activity as NavigationDelegateProvider).getNavigationDelegate().restart(null)
                        }
                    })
                })
            })
            // A null listener means the negative button only closes the dialog.
            dialogBuilder.setNegativeButton(R.string.profile_no, null)
            dialogBuilder.show()
        })

    }
}
