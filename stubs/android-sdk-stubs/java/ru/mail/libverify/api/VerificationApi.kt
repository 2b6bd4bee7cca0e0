// Stand-in for the phone-verification SDK (libverify, not served): the reasons a verification
// fails and the description of how it went.
package ru.mail.libverify.api

class VerificationApi {
    enum class FailReason(@JvmField val description: String) {
        INCORRECT_PHONE_NUMBER("Incorrect phone number"),
        INCORRECT_SMS_CODE("Incorrect sms code"),
        NETWORK_ERROR("Network error"),
        GENERAL_ERROR("General error")
    }

    enum class VerificationSource { SMS, IVR }

    class VerificationStateDescriptor(@JvmField val source: VerificationSource)
}
