/*
 * Hosts the restore web page and lets its script drive phone verification and user search through
 * JavaScript calls. A VKWebAppLibverifyRequest call creates the verification controller on first
 * use, registers this fragment as its listener and starts verification for the phone;
 * VKWebAppLibverifyCheck submits the typed code. The controller answers through the listener
 * callbacks, which toggle the progress dialog and send a VKWebAppLibverifyOnConfirmed or
 * VKWebAppLibverifyOnError event to the page. User search opens RestoreSearchFragment with request
 * code 20, and the picked profile comes back through onActivityResult as a VKWebAppUserFound
 * event.
 */
package com.vk.webapp.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import core.ui.widget.dialogs.VKProgressDialog
import com.vk.auth.verification.libverify.VerificationControllerImpl
import com.vk.core.util.LangUtils
import com.vk.core.util.UriExt
import com.vk.dto.user.UserProfile
import com.vk.log.L
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.search.fragment.RestoreSearchFragment
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.AndroidBridge
import com.vk.webapp.bridges.UiFragmentAndroidBridge
import com.vk.webapp.internal.data.JsApiMethodType
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import org.json.JSONObject
import ru.mail.libverify.api.VerificationApi.FailReason
import ru.mail.libverify.api.VerificationApi.VerificationStateDescriptor
import ru.mail.libverify.controls.VerificationController
import ru.mail.libverify.controls.VerificationListener

/**
 * Фрагмент восстановления
 */
open class RestoreFragment : VkUiFragment(), FragmentWithoutBottomMenuBar, VerificationListener {

    /**
     * JS-интерфейс фрагмента восстановления
     */
    private inner class JsBridge : UiFragmentAndroidBridge(delegate) {
        /**
         * Calls that fail checkAccess stop here, with VKWebAppLibverifyOnError named as the error
         * event; a missing phone field becomes an empty string through optString and is still
         * passed on to verification.
         */
        @JavascriptInterface
        fun VKWebAppLibverifyRequest(args: String) {
            if (!checkAccess(JsApiMethodType.LIBVERIFY_REQUEST, args, "VKWebAppLibverifyOnError")) {
                return
            }
            val json = JSONObject(args)
            val phone = json.optString("phone")
            verifyPhone(phone)
        }

        /**
         * Same access check as the phone request; the code read from args goes to enterSmsCode,
         * which validates it before the controller sees it.
         */
        @JavascriptInterface
        fun VKWebAppLibverifyCheck(args: String) {
            if (!checkAccess(JsApiMethodType.LIBVERIFY_CHECK, args, "VKWebAppLibverifyOnError")) {
                return
            }
            val json = JSONObject(args)
            val code = json.optString("code")
            enterSmsCode(code)
        }

        /**
         * Unlike the two verification calls, no error event name is given to checkAccess here.
         */
        @JavascriptInterface
        fun VKWebAppUsersSearch(args: String) {
            if (!checkAccess(JsApiMethodType.USERS_SEARCH, args, "")) {
                return
            }
            val json = JSONObject(args)
            // JavaScript interface methods run on a WebView background thread, so the navigation
            // to the search screen is posted to the UI thread.
            ViewUtils.runOnUiThread(UsersSearchTask(json))
        }

        private inner class UsersSearchTask(private val json: JSONObject) : Runnable {

            override fun run() {
                // The value of the access_token field is what RestoreSearchNavigator receives as
                // its login argument.
                val login = json.optString("access_token")
                RestoreSearchFragment.RestoreSearchNavigator(
                    login
                ).startForResult(this@RestoreFragment, 20)
            }
        }
    }

    private val bridge = JsBridge()
    /**
     * Stays null until the first phone request creates it, then is reused; while null, a submitted
     * code is treated as incorrect.
     */
    private var verificationController: VerificationControllerImpl? = null
    /**
     * Stays null until onViewCreated builds it, since the dialog needs the activity.
     */
    private var progressDialog: VKProgressDialog? = null

    /**
     * Подтверждение введенного кода подтверждения
     *
     * @param code код подтверждения
     */
    private fun enterSmsCode(code: String) {
        // An invalid code and a missing controller both end in an INCORRECT_SMS_CODE error event
        // through onError; exceptions thrown by the controller are only logged, and the page gets
        // no event for them.
        try {
            if (verificationController == null) {
                onError(FailReason.INCORRECT_SMS_CODE)
                return
            }
            if (verificationController?.isValidSmsCode(code) == true) {
                verificationController?.onEnterSmsCode(code)
            } else {
                onError(FailReason.INCORRECT_SMS_CODE)
            }
        } catch (e: Exception) {
            L.error(e)
        }

    }

    /**
     * Проверка введенного телефонного номера
     *
     * @param phone телефон
     */
    private fun verifyPhone(phone: String) {
        startVerification(phone)
    }

    /**
     * Создание контроллера верификации
     *
     * @param context контекст
     */
    protected open fun createController(context: Context): VerificationControllerImpl {
        // Open so subclasses can supply their own controller; the default one is created under the
        // name vk_fast_restore.
        return VerificationControllerImpl.create(context, "vk_fast_restore")
    }

    /**
     * Запуск верификации
     *
     * @param phone телефон
     */
    private fun startVerification(phone: String) {
        // The listener is attached only when the controller is created, so repeated requests share
        // one controller and one listener, while each request still calls onStart with the new
        // phone.
        if (verificationController == null) {
            verificationController = createController(context!!)
            verificationController?.setListener(this)
        }

        verificationController?.onStart(phone)
    }

    /**
     * Успешное завершение верификации
     *
     * @param session сессия верификации
     * @param token токен верификации
     */
    override fun onCompleted(phone: String, session: String, token: String) {
        // The phone is not forwarded; only session and token reach the page.
        confirmVerification(session, token)
    }

    /**
     * Успешное завершение верификации с id пользователя
     *
     * @param session сессия верификации
     * @param token токен верификации
     */
    override fun onCompletedWithUserId(id: String, session: String, token: String) {
        // Ends the same way as onCompleted; the user id is not passed to the page.
        confirmVerification(session, token)
    }

    /**
     * Ошибка верификации
     */
    override fun onError(reason: FailReason?) {
        // A null reason is dropped, so the page gets no event for it.
        if (reason != null) {
            reportFailure(reason)
        }
    }

    /**
     * Прогресс обработки верификации
     *
     * @param inProgress показывать или скрывать прогресс обработки
     */
    override fun onProgress(inProgress: Boolean) {
        // The controller drives the single progress dialog built in onViewCreated.
        if (inProgress) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    /**
     * The same JsBridge instance receives script calls and sends every result back.
     */
    override fun getAndroidBridge(): AndroidBridge = bridge


    override fun onIvrCallCompleted() {}

    /**
     * The received code is not forwarded; the page submits codes itself through
     * VKWebAppLibverifyCheck.
     */
    override fun onSmsCodeReceived(code: String) {
        L.debug("SMS code received")
    }

    override fun onIvrTimeoutUpdated() {}
    /**
     * Call failures reach the page as the same error event as SMS failures.
     */
    override fun onIvrCallError(failReason: FailReason?) {
        if (failReason != null) {
            reportFailure(failReason)
        }
    }

    override fun onPhoneNumberSearchResult(phoneNumber: String?) {}

    /**
     * Изменение состояния верификатора (только логируется)
     *
     * @param state состояние верификатора
     */
    override fun onStateChanged(state: VerificationController.State?) {
        L.debug(state.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the search screen started with request code 20 counts; a cancelled pick or a result
        // without data sends nothing to the page.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            val user = data.getParcelableExtra<UserProfile>("user_profile")
            getAndroidBridge().sendResult(JsApiMethodType.USERS_SEARCH, buildUserFoundParams(user))
        }
    }

    /**
     * Сообщаем о том, что ошибка верификации
     *
     * @param failReason причина сбоя
     */
    private fun reportFailure(failReason: FailReason) {
        // Failures from the phone step and the code step alike are sent under LIBVERIFY_CHECK,
        // with the FailReason enum name as code and its description as text.
        getAndroidBridge().sendResult(
            JsApiMethodType.LIBVERIFY_CHECK,
            buildErrorParams(
                failReason.name,
                failReason.description
            )
        )
    }

    /**
     * Подтверждение верификации телефона, передача сессии и токена на js
     *
     * @param session сессия верификации
     * @param token токен верификации
     */
    private fun confirmVerification(session: String, token: String) {
        // The controller is told the result was accepted before its state descriptor is read; with
        // no controller, onConfirmed is skipped and the source name is null.
        verificationController?.onConfirmed()
        val stateDescriptor = verificationController?.getStateDescriptor()
        getAndroidBridge().sendResult(
            JsApiMethodType.LIBVERIFY_CHECK,
            buildConfirmedParams(
                session,
                token,
                getSourceName(stateDescriptor)
            )
        )
    }

    /**
     * Прогресс
     */
    private fun showProgress() {
        ViewUtils.showDialog(progressDialog)
    }

    /**
     * Убрать прогресс
     */
    private fun hideProgress() {
        ViewUtils.dismissDialog(progressDialog)
    }

    /**
     * Получение имени источника, по которому прошла верификация
     */
    private fun getSourceName(stateDescriptor: VerificationStateDescriptor?): String? {
        // Returns the enum name of the source the verification went through, or null without a
        // descriptor.
        return if (stateDescriptor != null) stateDescriptor.source.name else null
    }

    override fun onViewCreated(fragmentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(fragmentView, savedInstanceState)
        val toolbar = getToolbar()
        toolbar?.setTitle(R.string.restore_contacts)
        // Created here rather than as a field initializer because it needs the host activity.
        progressDialog = VKProgressDialog(activity!!)
        progressDialog?.setMessage(getString(R.string.loading))
    }

    override fun onDestroy() {
        // A verification still running no longer reports to this screen.
        verificationController?.setListener(null)
        super.onDestroy()
    }

    companion object {

        /**
         * Builds the restore URL on the web app host with the common parameters and lang, then
         * copies every query parameter of searchedLogin parsed as a URI, then adds login; for
         * example searchedLogin with query a=1&b=2 and userLogin ivan add a=1, b=2 and login=ivan
         * in that order.
         */
        private fun buildRestoreUrl(searchedLogin: String?, userLogin: String?): String {
            val uriBuilder = Uri.Builder()
                .scheme("https")
                .authority(VkUiFragment.getVkUiHost())
                .appendPath("restore")
                .let {
                    UriExt.appendCommonParams(it).appendQueryParameter("lang", LangUtils.currentLanguage())
                }

            if (!TextUtils.isEmpty(searchedLogin)) {
                val parsedUri = Uri.parse(searchedLogin)
                for (key in parsedUri.queryParameterNames) {
                    // getQueryParameter returns the first value only, so a key repeated in
                    // searchedLogin, as in a=1&a=2, is copied once as a=1.
                    uriBuilder.appendQueryParameter(key, parsedUri.getQueryParameter(key))
                }
            }

            // A null or empty login adds no login parameter.
            if (!TextUtils.isEmpty(userLogin))
                uriBuilder.appendQueryParameter("login", userLogin)

            return uriBuilder.build().toString()
        }

        /**
         * Построение события подтверждения в формате JSON для дальнейшей передачи в js
         *
         * @return параметры в формате JSON
         */
        private fun buildConfirmedParams(
            session: String,
            token: String,
            sourceName: String?
        ): JSONObject {
            val params = JSONObject()
            params.put("validate_session", session)
            params.put("validate_token", token)
            // JSONObject.put with a null value removes the key, so a null source name leaves
            // validate_source out of the event.
            params.put("validate_source", sourceName)

            return VkUiFragment.createEvent("VKWebAppLibverifyOnConfirmed", params)
        }

        /**
         * Построение события ошибки в формате JSON для дальнейшей передачи в js
         *
         * @return параметры в формате JSON
         */
        private fun buildErrorParams(code: String, description: String): JSONObject {
            val params = JSONObject()
            // code carries the FailReason enum name, description its text, as reportFailure passes
            // them.
            params.put("code", code)
            params.put("description", description)

            return VkUiFragment.createEvent("VKWebAppLibverifyOnError", params)
        }

        /**
         * Построение параметров в формате JSON из найденного пользователя, для дальнейшей передачи
         * в js, если пользователь был выбран в списке
         *
         * @return параметры в формате JSON
         */
        private fun buildUserFoundParams(user: UserProfile): JSONObject {
            val params = JSONObject()
            // The profile fields are sent as they are; the event name tells the page that a user
            // was picked in the search list.
            params.put("id", user.id)
            params.put("full_name", user.fullName)
            params.put("photo", user.photo)
            params.put("home_place", user.getHomePlace())

            return VkUiFragment.createEvent("VKWebAppUserFound", params)
        }
    }

    /**
     * clazz lets a RestoreFragment subclass be opened with the same URL building.
     */
    open class RestoreNavigator(
        searchedLogin: String? = null,
        userLogin: String? = null,
        clazz: Class<out RestoreFragment> = RestoreFragment::class.java
    ) : Navigator(
        clazz
    ) {

        init {
            // The URL is built once, when the navigator is created, and the fragment reads it
            // under key_url.
            this.args.putString("key_url", buildRestoreUrl(searchedLogin, userLogin))
        }

    }
}
