// Stand-in for the phone-verification SDK (libverify, not served): verifies a phone number by a
// code sent to it. The verification server is reached through the Backend the app gives; calls
// run off the main thread and the listener hears back on the main thread.
package ru.mail.libverify.controls

import android.os.Handler
import android.os.Looper
import ru.mail.libverify.api.VerificationApi
import java.util.concurrent.Executors

open class VerificationController(private val backend: Backend) {
    enum class State { INITIAL, WAITING_FOR_SMS_CODE, CHECKING_CODE, SUCCEEDED, FINAL, FAILED }

    /** The verification server: sends a code to the phone, checks a code of a started verification. */
    interface Backend {
        /** Returns the verification's id. */
        fun requestCode(phone: String): String

        /** Returns session and token, or throws when the code is wrong. */
        fun checkCode(sid: String, code: String): Pair<String, String>
    }

    class WrongCodeException : Exception()

    private val main = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()
    private var listener: VerificationListener? = null
    private var phone: String? = null
    private var sid: String? = null
    private var state = State.INITIAL

    fun setListener(listener: VerificationListener?) {
        this.listener = listener
    }

    fun getState() = state

    fun onStart(phone: String) {
        if (!PHONE.matches(phone)) {
            fail(VerificationApi.FailReason.INCORRECT_PHONE_NUMBER)
            return
        }
        this.phone = phone
        work({ backend.requestCode(phone) }) {
            sid = it
            setState(State.WAITING_FOR_SMS_CODE)
        }
    }

    fun isValidSmsCode(code: String) = CODE.matches(code)

    fun onEnterSmsCode(code: String) {
        val sid = sid ?: return fail(VerificationApi.FailReason.INCORRECT_SMS_CODE)
        setState(State.CHECKING_CODE)
        work({ backend.checkCode(sid, code) }) { (session, token) ->
            setState(State.SUCCEEDED)
            tell { onCompleted(phone!!, session, token) }
        }
    }

    fun onConfirmed() = setState(State.FINAL)

    fun getStateDescriptor() = VerificationApi.VerificationStateDescriptor(VerificationApi.VerificationSource.SMS)

    private fun <T> work(call: () -> T, then: (T) -> Unit) {
        tell { onProgress(true) }
        executor.execute {
            val result = try {
                Result.success(call())
            } catch (e: Exception) {
                Result.failure(e)
            }
            main.post {
                tell { onProgress(false) }
                result.fold(then) {
                    fail(if (it is WrongCodeException) VerificationApi.FailReason.INCORRECT_SMS_CODE else VerificationApi.FailReason.NETWORK_ERROR)
                }
            }
        }
    }

    private fun fail(reason: VerificationApi.FailReason) {
        if (reason != VerificationApi.FailReason.INCORRECT_SMS_CODE) setState(State.FAILED)
        tell { onError(reason) }
    }

    /** The listener hears everything on the main thread, in the order it happened, whichever thread the app called from. */
    private fun tell(call: VerificationListener.() -> Unit) {
        main.post { listener?.call() }
    }

    private fun setState(state: State) {
        this.state = state
        tell { onStateChanged(state) }
    }

    companion object {
        private val PHONE = Regex("\\+?[0-9]{10,15}")
        private val CODE = Regex("[0-9]{4,6}")
    }
}
