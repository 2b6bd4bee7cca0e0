/*
 * Reads the other networks' accounts from the "settings" preferences, falling back to string
 * resources. It builds a Twitter session or a Facebook token from them, or returns null when the
 * token is empty. executeGraph does the network work of a Graph request itself: it blocks the
 * calling thread while fetching the path from a configured host, then feeds the parsed answer to
 * the request's callback.
 */
package com.vk.socialgraph

import android.content.Context
import androidx.annotation.StringRes
import com.dalsaza.lite.R
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.twitter.sdk.android.core.TwitterSession
import com.vk.core.util.AppContextHolder
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * The other networks whose contacts are matched to users. Signing in to them is a service this app
 * does not hold: the accounts are given by settings ("twitter_user_id"/"twitter_token",
 * "facebook_user_id"/"facebook_token", by default those of res/values/settings_socialgraph.xml);
 * an empty token means no account.
 */
object SocialGraphUtils {
    /**
     * apiName is the service name sent to the contacts search; title is the string shown as the
     * section header.
     */
    enum class ServiceType(val apiName: String, @StringRes val title: Int) {
        TWITTER("twitter", R.string.social_graph_twitter),
        FACEBOOK("facebook", R.string.social_graph_facebook)
    }

    private fun setting(name: String, @StringRes default: Int): String {
        val context = AppContextHolder.context
        // A stored value wins even when it is empty; only a missing key falls back to the
        // resource.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(name, null) ?: context.getString(default)
    }

    /**
     * The stored user id must parse as a Long, or toLong throws NumberFormatException.
     */
    fun twitterSession(): TwitterSession? = setting("twitter_token", R.string.twitter_token).takeIf { it.isNotEmpty() }
        ?.let { TwitterSession(it, setting("twitter_user_id", R.string.twitter_user_id).toLong()) }

    fun facebookToken(): AccessToken? = setting("facebook_token", R.string.facebook_token).takeIf { it.isNotEmpty() }?.let {
        AccessToken(it, setting("facebook_app_id", R.string.facebook_app_id), setting("facebook_user_id", R.string.facebook_user_id),
            null, null, null, null, null, null, null)
    }

    /**
     * Runs a Graph request on the Graph host of the setting "facebook_graph_host" and hands the answer
     * to the request's callback. The SDK's own start, which reaches the real Graph server, is not run;
     * so a Graph error, whose classification needs that start, ends the call as a FacebookException.
     */
    fun executeGraph(request: GraphRequest) {
        // The token is URL-encoded for the query string, and a request without a token sends an
        // empty access_token.
        val token = URLEncoder.encode(request.accessToken?.token.orEmpty(), "UTF-8")
        // For a request with graphPath me/friends and host H, the URL is H/<Graph API
        // version>/me/friends.
        val url = "${setting("facebook_graph_host", R.string.facebook_graph_host)}/${FacebookSdk.getGraphApiVersion()}/${request.graphPath}"
        val connection = URL("$url?access_token=$token").openConnection() as HttpURLConnection
        // Any status of 400 or above counts as failure, and its body is read from the error stream
        // instead.
        val ok = connection.responseCode < 400
        val body = (if (ok) connection.inputStream else connection.errorStream).bufferedReader().use { it.readText() }
        val json = JSONObject(body)
        // The failure message is error.message from the JSON body, or the whole body if that is
        // absent. A body that is not JSON has already thrown JSONException one line earlier.
        if (!ok) throw FacebookException(json.optJSONObject("error")?.optString("message") ?: body)
        request.callback?.onCompleted(GraphResponse(request, connection, body, json))
    }
}
