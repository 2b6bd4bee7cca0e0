// Stand-in for the Twitter client library's API client (twitter-core, not served): the REST
// services the app declares as Retrofit interfaces, called with the session's token. The REST host
// is the app's setting "twitter_api_host", by default the API server's stand-in on this machine,
// which serves the REST paths the app calls.
package com.twitter.sdk.android.core

import android.content.Context
import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class TwitterApiClient(private val session: TwitterSession) {
    private val retrofit by lazy {
        val context = AppContextHolder.context
        val host = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getString("twitter_api_host", null) ?: context.getString(R.string.twitter_api_host)
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", "OAuth oauth_token=\"${session.authToken}\"").build())
        }.build()
        Retrofit.Builder().baseUrl("$host/").client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    protected fun <T> getService(cls: Class<T>): T = retrofit.create(cls)
}
