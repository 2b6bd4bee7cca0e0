/*
 * Adds a contacts picker to the Pay page; the call is checked like the others and started from the
 * Pay screen on the main thread. The geodata command always receives "from_vk_pay", whatever the
 * page sent.
 */
package com.vk.webapp.bridges

import android.content.Intent
import android.provider.ContactsContract
import android.webkit.JavascriptInterface
import com.dalsaza.lite.ViewUtils
import com.vk.webapp.VkUiFragment
import com.vk.webapp.delegates.VkUiFragmentDelegate
import com.vk.webapp.internal.data.JsApiMethodType

/** The Pay page's bridge: it also picks a phone contact, and tells the geodata command it is Pay asking. */
class VkPayBridge(private val payFragment: VkUiFragment, delegate: VkUiFragmentDelegate) : UiFragmentAndroidBridge(delegate) {
    @JavascriptInterface
    fun VKWebAppOpenContacts(data: String?) {
        if (!checkAccess(JsApiMethodType.OPEN_CONTACTS, data, "VKWebAppContactsClosed")) return
        ViewUtils.runOnUiThread(Runnable {
            // If the screen has detached by then, the picker does not open and the page gets no
            // event.
            if (payFragment.isAdded) {
                payFragment.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CODE_GET_CONTACT)
            }
        })
    }

    override fun geodataRequest(data: String?) = "from_vk_pay"

    companion object {
        /** VkPayFragment.onActivityResult reads the picked contact under this code. */
        const val REQUEST_CODE_GET_CONTACT = 21
    }
}
