// Stand-in for the API SDK's execution exception (the SDK itself is not used): the error that a
// request ends with, carrying the server's error code and message, or the network error code.
package com.vk.api.sdk.exceptions

class VKApiExecutionException(
    val code: Int,
    val apiMethod: String,
    val errorMsg: String,
    cause: Throwable? = null
) : Exception("$apiMethod: $code $errorMsg", cause) {

    /** True when the server answered with this error code. */
    fun hasCode(code: Int) = this.code == code

    /** True when the request failed on the network, without an answer from the server. */
    fun isNetworkError() = code == NETWORK_ERROR

    companion object {
        const val NETWORK_ERROR = -1
    }
}
