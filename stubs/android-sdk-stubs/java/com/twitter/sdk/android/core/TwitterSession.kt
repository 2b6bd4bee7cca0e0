// Stand-in for the Twitter client library's session (twitter-core, not served): the signed-in
// Twitter account, its user id and the token its requests are made with.
package com.twitter.sdk.android.core

/**
 * The token is a plain string here; the library uses TwitterAuthToken, which carries a secret.
 */
class TwitterSession(val authToken: String, val userId: Long)
