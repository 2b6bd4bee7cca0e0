/*
 * Holds only the Result type that signed-data requests, such as the email request, return; its
 * sign may be null.
 */
package com.vk.api.account

/** Signed account data a web app may ask for. */
class AccountGetSignedData {
    class Result(val email: String, val sign: String?)
}
