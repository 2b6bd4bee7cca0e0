package com.vk.api.base

import android.content.Context
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * A call of one API method: its parameters go with the account's token to
 * <api host>/method/<name>; the subclass parses the answer's "response", and an "error" ends the
 * call with a VKApiExecutionException carrying the server's code and message. The API host is the
 * setting "api_host", by default the one of res/values/settings.xml.
 */
abstract class ApiRequest<T>(private val method: String) {
    private val params = LinkedHashMap<String, String>()

    fun param(name: String, value: Any?) = apply { if (value != null) params[name] = value.toString() }

    /** Parses the whole answer, whose "response" holds the result. */
    protected abstract fun parse(json: JSONObject): T

    @Throws(VKApiExecutionException::class)
    fun execSync(): T {
        val context = AppContextHolder.context
        val host = context.getSharedPreferences(VKAccountManager.SETTINGS, Context.MODE_PRIVATE)
            .getString("api_host", null) ?: context.getString(R.string.api_host)
        val body = (params + mapOf("access_token" to VKAccountManager.getCurrent().token, "v" to API_VERSION))
            .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val json = try {
            val connection = URL("$host/method/$method").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: IOException) {
            throw VKApiExecutionException(VKApiExecutionException.NETWORK_ERROR, method, e.toString(), e)
        } catch (e: JSONException) {
            throw VKApiExecutionException(VKApiExecutionException.NETWORK_ERROR, method, e.toString(), e)
        }
        json.optJSONObject("error")?.let {
            throw VKApiExecutionException(it.optInt("error_code"), method, it.optString("error_msg"))
        }
        return parse(json)
    }

    /** Runs the call off the main thread and delivers its result on the main thread. */
    fun toObservable(): Observable<T> = Observable.fromCallable { execSync() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun toUiObservable() = toObservable()

    /** The call with its callback, run by execute() (async) or executeSync(). */
    fun withCallback(callback: ApiCallback<T>): ApiCallbackDisposable<T> = ApiCallbackDisposable(this, callback)

    internal fun asApiError(error: Throwable) = error as? VKApiExecutionException
        ?: VKApiExecutionException(VKApiExecutionException.NETWORK_ERROR, method, error.toString(), error)

    companion object {
        const val API_VERSION = "5.90"
    }
}
