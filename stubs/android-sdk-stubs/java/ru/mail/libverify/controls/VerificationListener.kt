// Stand-in for the phone-verification SDK (libverify, not served): what a verification tells its
// listener, on the main thread.
package ru.mail.libverify.controls

import ru.mail.libverify.api.VerificationApi

interface VerificationListener {
    fun onCompleted(phone: String, session: String, token: String)

    fun onCompletedWithUserId(id: String, session: String, token: String)

    fun onError(reason: VerificationApi.FailReason?)

    fun onProgress(inProgress: Boolean)

    fun onIvrCallCompleted()

    fun onSmsCodeReceived(code: String)

    fun onIvrTimeoutUpdated()

    fun onIvrCallError(failReason: VerificationApi.FailReason?)

    fun onPhoneNumberSearchResult(phoneNumber: String?)

    fun onStateChanged(state: VerificationController.State?)
}
