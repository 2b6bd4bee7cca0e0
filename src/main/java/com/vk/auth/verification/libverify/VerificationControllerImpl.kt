/*
 * Plugs the app's phone-validation API into the libverify VerificationController: ApiBackend sends
 * the code request for the given service and checks the code the user enters. The constructor is
 * private, so create is the only way to build one.
 */
package com.vk.auth.verification.libverify

import android.content.Context
import com.vk.api.auth.AuthValidatePhone
import com.vk.api.auth.AuthValidatePhoneConfirm
import com.vk.api.sdk.exceptions.VKApiExecutionException
import ru.mail.libverify.controls.VerificationController

/** Phone verification for a service of the app, its codes sent and checked by the API server. */
class VerificationControllerImpl private constructor(service: String) : VerificationController(ApiBackend(service)) {
    private class ApiBackend(private val service: String) : Backend {
        override fun requestCode(phone: String) = AuthValidatePhone(phone, service).execSync()

        /**
         * The API's wrong-code error becomes WrongCodeException, so the controller can tell a
         * mistyped code from other failures. Any other API error is rethrown unchanged.
         */
        override fun checkCode(sid: String, code: String): Pair<String, String> = try {
            AuthValidatePhoneConfirm(sid, code).execSync()
        } catch (e: VKApiExecutionException) {
            if (e.hasCode(AuthValidatePhoneConfirm.WRONG_CODE)) throw WrongCodeException()
            throw e
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, service: String) = VerificationControllerImpl(service)
    }
}
