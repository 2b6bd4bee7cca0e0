/*
 * Opens web-app screens from the main menu and drives their page bridge the way the page's
 * JavaScript would. Each answer is read back from the last script the WebView evaluated. Some
 * calls first show a permission sheet, answered through answerSheet. Others start pickers, the
 * contacts app, a password screen or a people search, whose results flow back to the page as
 * events. Calls the page makes from its bridge thread run on a separate thread joined at once, and
 * DeviceContacts stands in for the device's contacts provider.
 */
package com.vk.webapp

import com.dalsaza.lite.tapMenuEntry
import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import apiserver.ApiServer
import com.dalsaza.lite.ChangePasswordActivity
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.data.Friends
import com.dalsaza.lite.click
import com.dalsaza.lite.returnResult
import com.dalsaza.lite.startApiServer
import com.dalsaza.lite.startNext
import com.dalsaza.lite.texts
import com.dalsaza.lite.viewWithText
import com.dalsaza.lite.waitUntil
import com.vk.common.view.dialogs.ConfirmationBottomSheetDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebAppScreensTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun openFromMenu(title: String): FragmentActivity {
        val main = tapMenuEntry(title)
        // The screen opened by the menu tap is the next started activity, built here.
        return startNext(main) as FragmentActivity
    }

    /**
     * The web screen is the fragment in the activity's content view.
     */
    private fun FragmentActivity.screen() = supportFragmentManager.findFragmentById(android.R.id.content) as VkUiFragment

    /** The last event the screen sent to its page. */
    private fun VkUiFragment.lastEvent(): JSONObject? {
        val js = shadowOf(webView).lastEvaluatedJavascript ?: return null
        // Keeps the text from the first '{' to just before the character preceding the last ')',
        // parses that event object and returns its detail.
        return JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf(')') - 1)).getJSONObject("detail")
    }

    private fun VkUiFragment.awaitEvent(type: String): JSONObject {
        // On a timeout the error is rethrown with the last event seen, showing what the page got
        // instead.
        try { waitUntil { lastEvent()?.optString("type") == type } } catch (e: AssertionError) { throw AssertionError("last: ${lastEvent()}") }
        return lastEvent()!!.getJSONObject("data")
    }

    /** Answers the permission sheet the screen shows. */
    private fun FragmentActivity.answerSheet(allow: Boolean) {
        // The sheet appears asynchronously, so the wait comes before the lookup.
        waitUntil { supportFragmentManager.fragments.any { it is ConfirmationBottomSheetDialog } }
        val sheet = supportFragmentManager.fragments.first { it is ConfirmationBottomSheetDialog } as ConfirmationBottomSheetDialog
        sheet.dialog!!.findViewById<android.view.View>(android.R.id.content)
        // Picks the button by the app's own allow or deny string and clicks the first match found
        // depth first among the sheet's views.
        val label = getString(if (allow) R.string.vk_apps_allow else R.string.vk_apps_deny)
        fun find(v: android.view.View): Button? = when (v) {
            is Button -> v.takeIf { it.text == label }
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(sheet.requireView())!!.performClick()
    }

    /** Calls the page's method on the bridge, as the WebView does. */
    private fun VkUiFragment.jsCall(name: String, args: String) {
        // Looks the bridge method up by name with a single String parameter and invokes it
        // reflectively, with access checks turned off.
        androidBridge.javaClass.getMethod(name, String::class.java).apply { isAccessible = true }.invoke(androidBridge, args)
    }

    @Test
    fun getEmailReturnsTheServersEmailOnceAllowedAndTheRefusalOtherwise() {
        val pay = openFromMenu("Pay")
        val screen = pay.screen()
        screen.androidBridge.VKWebAppGetEmail("{}")
        pay.answerSheet(allow = false)
        val refusal = screen.awaitEvent("VKWebAppGetEmailFailed")
        // Denying the sheet makes the request fail with error_code 4.
        assertEquals(4, refusal.getJSONObject("error_data").getInt("error_code"))

        screen.androidBridge.VKWebAppGetEmail("{}")
        pay.answerSheet(allow = true)
        // The allowed call returns the email stored on the server for the signed-in account.
        assertEquals("anna.meyer@example.org", screen.awaitEvent("VKWebAppGetEmailResult").getString("email"))
        // Once allowed, the app asks no more.
        screen.androidBridge.VKWebAppGetEmail("{}")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // A third call, with the permission already given, shows no sheet.
        assertFalse(pay.supportFragmentManager.fragments.any { it is ConfirmationBottomSheetDialog })
    }

    @Test
    fun getGeodataReturnsTheDevicesLocation() {
        val app = RuntimeEnvironment.getApplication()
        // Both location permissions are granted and GPS is enabled, so the screen can read a last
        // known fix stamped with the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 38.72
            longitude = -9.14
            time = System.currentTimeMillis()
        })
        val pay = openFromMenu("Pay")
        val screen = pay.screen()
        screen.androidBridge.VKWebAppGetGeodata("{}")
        pay.answerSheet(allow = true)
        val geo = screen.awaitEvent("VKWebAppGeodataResult")
        // Pay gets the numeric form.
        assertEquals(1, geo.get("available"))
        // The coordinates are compared within 1e-6.
        assertEquals(38.72, geo.getDouble("lat"), 1e-6)
        assertEquals(-9.14, geo.getDouble("long"), 1e-6)
    }

    @Test
    fun friendsSearchReturnsThePickedFriends() {
        val pay = openFromMenu("Pay")
        val screen = pay.screen()
        // multi allows several picks, and ids [3] preselects user 3 in the picker.
        screen.androidBridge.VKWebAppGetFriends("""{"multi":true,"ids":[3]}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val picker = startNext(pay)
        waitUntil { "Ben Carter" in picker.texts() }
        val ben = picker.viewWithText("Ben Carter") as android.widget.CheckBox
        // The picker opens with only the preselected user 3 ticked.
        assertFalse(ben.isChecked)
        assertTrue((picker.viewWithText("Clara Novak") as android.widget.CheckBox).isChecked)
        ben.isChecked = true
        picker.click("Done")
        picker.returnResult()
        // Ticking user 2 adds that user to the preselected 3, giving [2,3].
        assertEquals("[2,3]", screen.awaitEvent("VKWebAppFriendsFound").getJSONArray("ids").toString())
    }

    @Test
    fun friendListsPickerListsTheUsersLists() {
        // Clearing the friends data means the wait below passes only once the screen has loaded
        // the lists from the server.
        Friends.replaceFriends(emptyList(), emptyList())
        val pay = openFromMenu("Pay")
        waitUntil { Friends.getFolder(2) != null }
        // lists asks for friend lists rather than friends, and listIds [2] marks list 2 as already
        // chosen.
        pay.screen().androidBridge.VKWebAppGetFriends("""{"lists":true,"listIds":[2]}""")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val lists = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        assertEquals(listOf("Family", "Cycling"), (0 until lists.adapter.count).map { lists.adapter.getItem(it).toString() })
        // List 2 is the second entry, so index 1 must be checked.
        assertTrue(lists.isItemChecked(1))
    }

    /** The device's contacts, as the system's contacts provider answers the Pay screen's queries. */
    class DeviceContacts : android.content.ContentProvider() {
        override fun onCreate() = true

        /**
         * Routes by path. A contacts/<id> URI answers with its own id, and a phones path answers
         * with one number only for contact 7 with a selection on data2 = 2. Any other query
         * answers name columns only when its args name contact 7 and the name mime type. Every
         * other case gives an empty cursor.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): android.database.Cursor {
            val path = uri.pathSegments
            return when {
                path[0] == "contacts" -> android.database.MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(path[1])) }
                path.getOrNull(1) == "phones" -> android.database.MatrixCursor(arrayOf("data1")).apply {
                    if (args!![0] == "7" && selection!!.contains("data2 = 2")) addRow(arrayOf("+15550100099"))
                }
                else -> android.database.MatrixCursor(arrayOf("data2", "data3")).apply {
                    if (args!![1] == "7" && args[0] == "vnd.android.cursor.item/name") addRow(arrayOf("Dora", "Lind"))
                }
            }
        }

        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aPickedContactReachesThePayPage() {
        // Registers the provider under the contacts authority, so the screen's contact queries
        // land in DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts::class.java, "com.android.contacts")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val pay = openFromMenu("Pay")
        val screen = pay.screen()
        screen.jsCall("VKWebAppOpenContacts", "{}")
        val pick = shadowOf(pay).nextStartedActivityForResult
        assertEquals(android.content.Intent.ACTION_PICK, pick.intent.action)
        // A cancelled pick reaches the page as VKWebAppContactsClosed.
        shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Cancelled", screen.awaitEvent("VKWebAppContactsClosed").getString("error_description"))

        screen.jsCall("VKWebAppOpenContacts", "{}")
        val again = shadowOf(pay).nextStartedActivityForResult
        // Returning contact 7's URI lets the screen look up its phone and name rows, which come
        // back as phone, first_name and last_name.
        shadowOf(pay).receiveResult(again.intent, Activity.RESULT_OK,
            android.content.Intent().setData(android.net.Uri.parse("content://com.android.contacts/contacts/7")))
        val done = screen.awaitEvent("VKWebAppContactsDone")
        assertEquals("+15550100099", done.getString("phone"))
        assertEquals("Dora", done.getString("first_name"))
        assertEquals("Lind", done.getString("last_name"))
    }

    @Test
    fun logoutOnThePasswordPageSignsOutAndRestartsTheApp() {
        val security = openFromMenu("Account security")
        val screen = security.screen()
        // The logout call is made off the main thread, as the bridge thread would make it, and
        // joined before the confirmation dialog is answered.
        Thread { screen.jsCall("VKWebAppLogout", "{}") }
            .apply { start(); join() }
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming restarts the app at MainActivity, finishes the security screen and leaves the
        // account unauthorised.
        waitUntil { shadowOf(security).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(security.isFinishing)
        assertFalse(VKAccountManager.getCurrent().isAuthorized)
        assertEquals("", server.state().getJSONArray("users").getJSONObject(0).getString("token"))
    }

    @Test
    fun changingThePasswordClosesThePasswordPage() {
        val security = openFromMenu("Account security")
        val screen = security.screen()
        screen.jsCall("VKWebAppChangePassword", "{}")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val change = startNext(security) as ChangePasswordActivity
        // The two password fields are the first two children of the layout at the root of the
        // content view, with the current password first.
        val fields = listOf(0, 1).map { (change.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(it) as EditText }
        fields[0].setText("anna-secret")
        fields[1].setText("new-secret-1")
        change.click(change.getString(R.string.change_password))
        waitUntil { change.isFinishing }
        // Delivering the change screen's result finishes the security screen.
        change.returnResult()
        assertTrue(security.isFinishing)
        // The server now keeps the new password for account 1.
        assertEquals("new-secret-1", server.state().getJSONObject("webapp_accounts").getJSONObject("1").getString("password"))
    }

    @Test
    fun restoreVerifiesThePhoneByItsCodeAndFindsTheUser() {
        val restore = openFromMenu("Restore access")
        val screen = restore.screen()
        // The page calls on the WebView's bridge thread.
        val call = { name: String, args: String -> Thread { screen.jsCall(name, args) }.apply { start(); join() } }
        // A code before any phone is refused.
        call("VKWebAppLibverifyCheck", """{"code":"123456"}""")
        assertEquals("INCORRECT_SMS_CODE", screen.awaitEvent("VKWebAppLibverifyOnError").getString("code"))

        call("VKWebAppLibverifyRequest", """{"phone":"+15550100001"}""")
        val validations = server.state().getJSONObject("phone_validations")
        // Waits for one stored validation and for the progress dialog to close before the code is
        // read.
        waitUntil { synchronized(server.state()) { validations.length() == 1 } && !ShadowDialog.getLatestDialog().isShowing }
        val code = synchronized(server.state()) { validations.getJSONObject(validations.keys().next()).getString("code") }
        // The wrong guess is 111111 when the real code is 000000 and 000000 otherwise, so it can
        // never match.
        call("VKWebAppLibverifyCheck", """{"code":"${if (code == "000000") "111111" else "000000"}"}""")
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("INCORRECT_SMS_CODE", screen.awaitEvent("VKWebAppLibverifyOnError").getString("code"))
        // The real code then confirms the phone, with an SMS source and a non-empty token.
        call("VKWebAppLibverifyCheck", """{"code":"$code"}""")
        val confirmed = screen.awaitEvent("VKWebAppLibverifyOnConfirmed")
        assertEquals("SMS", confirmed.getString("validate_source"))
        assertTrue(confirmed.getString("validate_token").isNotEmpty())

        // Searches by a second phone number, then picks the first row of the people list that
        // opens.
        call("VKWebAppUsersSearch", """{"access_token":"+15550100002"}""")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val search = startNext(restore)
        waitUntil { "Ben Carter" in search.texts() }
        val list = search.viewWithText("Ben Carter").parent as ListView
        list.performItemClick(list.getChildAt(0), 0, 0)
        search.returnResult()
        val found = screen.awaitEvent("VKWebAppUserFound")
        // The picked user comes back with id 2 and a home place.
        assertEquals(2, found.getInt("id"))
        assertEquals("Porto", found.getString("home_place"))
    }

    @Test
    fun profileEditSuccessClosesTheScreenWithOk() {
        val edit = openFromMenu("Edit profile")
        val screen = edit.screen()
        // This menu entry loads the profile page.
        assertTrue(screen.currentUrl!!.contains("/profile?"))
        screen.jsCall("VKWebAppProfileEditSuccess", "{}")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Reporting success finishes the screen with RESULT_OK.
        assertTrue(edit.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }
}
