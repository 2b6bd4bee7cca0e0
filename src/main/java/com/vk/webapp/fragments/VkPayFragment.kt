/*
 * Hosts the payment web page and answers its requests for a phone contact and for links.
 * VkPayNavigator resolves the start URL, expanding a vkpay-prefixed link against the configured
 * payment URL, and passes it with the application id. When the contact picker returns with request
 * code 21, contacts permission is requested, then the contact id, mobile number and name are read
 * from the contacts provider and sent as VKWebAppContactsDone, or VKWebAppContactsClosed on cancel
 * or without a mobile number. Links outside the payment host go to LinkProcessor; the status bar
 * colour lives in a field the page can change.
 */
package com.vk.webapp.fragments

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import com.vk.bridges.AuthBridge
import com.vk.common.links.LinkProcessor
import com.vk.core.util.AppContextHolder
import com.vk.core.util.getColorCompat
import com.vk.log.L
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithCustomOrientation
import com.vk.navigation.markers.FragmentWithCustomStatusBar
import com.vk.permission.PermissionHelper
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.AndroidBridge
import com.vk.webapp.bridges.VkPayBridge
import com.vk.webapp.consts.WebAppScreenNames
import com.vk.webapp.internal.data.JsApiMethodType
import com.dalsaza.lite.R
import org.json.JSONObject

/**
 * Фрагмент ВК Pay
 */
class VkPayFragment : VkUiFragment(), FragmentWithCustomOrientation,
    FragmentWithCustomStatusBar {

    /**
     * One bridge instance carries every result and event this fragment sends to the page.
     */
    private val bridge: AndroidBridge = VkPayBridge(this, delegate)

    /**
     * Starts as the header colour and is replaced through setStatusBarColor, which
     * getStatusBarColor then reports.
     */
    private var statusBarColor: Int = AppContextHolder.context.getColorCompat(
        R.color.vk_header_color)

    class VkPayNavigator(url: String?) : Navigator(
        VkPayFragment::class.java
    ) {

        init {
            this.args.putString("key_url", resolveUrl(url))
            // appId comes from the companion, so every navigator passes the same application id.
            this.args.putInt("key_application_id", appId)
        }

        // A null url gives the configured payment URL and a URL not starting with vkpay is kept as
        // is; otherwise vkpay is replaced by the configured URL without its query, and that query
        // is appended after the link's own, so configured path P with x=1 and vkpay/abc?y=2 give
        // P/abc?y=2&x=1.
        private fun resolveUrl(url: String?): String {
            return url?.let {
                var finalUrl = it
                if (finalUrl.startsWith("vkpay")) {
                    //need smart join for two url
                    val originUri = Uri.parse(AuthBridge.get().getSettings().getVkPayUrl())
                    val queryParameters = originUri.queryParameterNames
                    val originPathUrl = Uri.parse(AuthBridge.get().getSettings().getVkPayUrl()).buildUpon()
                        .clearQuery().toString()

                    val finalBuild = Uri.parse(finalUrl.replaceFirst("vkpay", originPathUrl)).buildUpon()

                    queryParameters
                        .forEach {
                            finalBuild.appendQueryParameter(it, originUri.getQueryParameter(it))
                        }

                    finalUrl = finalBuild.toString()
                }
                finalUrl
            }
                ?: AuthBridge.get().getSettings().getVkPayUrl()
        }
    }


    /**
     * Получение контактов телефонной книги
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The contact is read only inside the callback handed to the permission request, after a
        // successful pick.
        if (requestCode == REQUEST_CODE_GET_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val finalData = data
                PermissionHelper.requestPermissions(activity,
                    PermissionHelper.getContactsPermissions(),
                    R.string.auth_access,
                    R.string.auth_access_info,
                    { handlePickedContact(finalData.data!!) })

            } else if (requestCode == REQUEST_CODE_GET_CONTACT) {
                reportContactsClosed("Cancelled")
            }
        }
    }

    /**
     * Обрабатываем результат, возвращаем найденный контакт на js для АПИ
     */
    private fun handlePickedContact(contactUri: Uri) {
        // The picked URI is resolved to a contact id, the id to a mobile number, and the id to its
        // structured name row, whose data2 and data3 columns hold given and family name.
        val id = queryContactId(contactUri)

        val phone = queryPhoneNumber(id)
        val cursor: Cursor? = activity!!.contentResolver.query(
            ContactsContract.Data.CONTENT_URI, null,
            "mimetype = ? AND contact_id = ?",
            arrayOf("vnd.android.cursor.item/name", id), "data2")

        cursor?.let {
            var firstName: String? = null
            var secondName: String? = null
            if (it.moveToFirst()) {
                firstName = it.getString(it.getColumnIndex("data2"))
                secondName = it.getString(it.getColumnIndex("data3"))
            }
            it.close()
            // A missing mobile number reports Empty data even when a name was found; a missing
            // name still sends the phone with an empty first name.
            if (phone != null) {
                reportContactPicked(phone, firstName ?: "", secondName)
            } else {
                reportContactsClosed("Empty data")
            }
        }
    }

    /**
     * Передача контакта на js в АПИ
     */
    private fun reportContactPicked(phone: String, firstName: String, secondName: String?) {
        bridge.sendResult(JsApiMethodType.OPEN_CONTACTS,
            buildContactParams(phone, firstName, secondName))
    }

    /**
     * Достаем мобильный номер телефона контакта по его id
     */
    private fun queryPhoneNumber(id: String?): String? {
        // The selection keeps only TYPE_MOBILE numbers, so a contact with just home or work
        // numbers yields null; query errors are logged and also yield null, and the cursor is
        // closed on every path.
        var cursor: Cursor? = null
        var phone: String? = null
        try {
            cursor = activity!!.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                "contact_id = ? AND ${ContactsContract.CommonDataKinds.Phone.TYPE} = ${ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE}",
                arrayOf(id), null)

            if (cursor?.moveToFirst() == true) {
                phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            }
        } catch (e: Exception) {
            L.warn(e)
        } finally {
            cursor?.close()
        }
        return phone
    }

    /**
     * Достаем id контакта с его Uri
     */
    private fun queryContactId(contactUri: Uri): String? {
        var id: String? = null
        // Returns the _ID of the first row, or null when the query gives no cursor or no rows.
        val cursor = activity!!.contentResolver.query(contactUri,
            arrayOf(ContactsContract.Contacts._ID), null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            }

            cursor.close()
        }
        return id
    }

    /**
     * Развертываем JSON для передачи на JS, когда выбран контакт из телефонной книги
     *
     * @return параметры в формате JSON
     */
    private fun buildContactParams(phone: String,
        firstName: String,
        secondName: String?): JSONObject {
        val params = JSONObject()
        params.put("phone", phone)
        params.put("first_name", firstName)
        // JSONObject.put removes the key for a null value, so a contact without a family name
        // produces an event with no last_name.
        params.put("last_name", secondName)

        return createEvent("VKWebAppContactsDone", params)
    }

    /**
     * Сообщаем на js о закрытии окна контактов
     */
    private fun reportContactsClosed(errorDescription: String) {
        bridge.sendResult(JsApiMethodType.OPEN_CONTACTS,
            buildClosedParams(errorDescription))
    }

    /**
     * Возвращаем в JSON закрытие окна контактов
     */
    private fun buildClosedParams(errorDescription: String): JSONObject {
        val params = JSONObject()
        params.put("error_description", errorDescription)

        return createEvent("VKWebAppContactsClosed", params)
    }

    /**
     * Returning false lets the web view load the URL itself; every other URL, including one
     * without a host, is handed to LinkProcessor and marked as handled.
     */
    override fun shouldOverrideUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        uri.host?.let {
            if (isVkPayHost(it)) {
                return false
            }
        }
        LinkProcessor.process(context!!, url)
        return true
    }

    /**
     * Matches the configured host or any subdomain, ignoring case: with configured host h, both h
     * and a.h match, but ah does not, because of the leading dot; an empty configured host matches
     * nothing.
     */
    private fun isVkPayHost(host: String): Boolean {
        val vkPayHost = Uri.parse(AuthBridge.get().getSettings().getVkPayUrl()).host
        if (vkPayHost.isNullOrEmpty()) {
            return false
        }
        return host.equals(vkPayHost, ignoreCase = true) ||
            host.endsWith(".$vkPayHost", ignoreCase = true)
    }

    override fun getOrientation(): Int {
        // This fragment reports a fixed portrait orientation through
        // FragmentWithCustomOrientation.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun getStatusBarColor(): Int {
        return statusBarColor
    }

    override fun setStatusBarColor(statusBarColor: Int) {
        this.statusBarColor = statusBarColor
    }

    override fun getAndroidBridge(): AndroidBridge {
        return bridge
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()

        // When contentLoaded is set, every resume sends VKWebAppUpdateInfo with an empty payload.
        if (contentLoaded) {
            bridge.sendEvent("VKWebAppUpdateInfo", JSONObject())
        }
    }

    override fun onViewCreated(fragmentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(fragmentView, savedInstanceState)
        val toolbar = getToolbar()
        toolbar?.title = getString(R.string.vk_pay)
        // The web view gets the same accessible label as the toolbar title.
        getWebView()?.contentDescription = getString(R.string.vk_pay)
    }

    companion object {

        private const val REQUEST_CODE_GET_CONTACT = 21

        /**
         * Read once when the companion is initialized and shared by every VkPayNavigator.
         */
        val appId = WebAppScreenNames.AppIds.APP_ID_VK_PAY.getId()

        @JvmStatic
        fun isVkPayUrl(url: String): Boolean {
            // True for the vkpay shorthand that resolveUrl expands, or for any URL that starts
            // with the configured payment URL as a plain string prefix.
            return url.startsWith("vkpay") || url.startsWith(AuthBridge.get().getSettings().getVkPayUrl())
        }
    }
}
