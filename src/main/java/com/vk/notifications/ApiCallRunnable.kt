/*
 * Turns a method name and a JSON object of parameters into an ApiRequest, sends it when run, and
 * hands the Boolean answer to ApiResultConsumer together with the accepted flag and the text;
 * errors are shown as a toast.
 */
package com.vk.notifications

import com.vk.api.base.ApiRequest
import com.vk.core.util.AppContextHolder
import com.vk.dto.notifications.NotificationItem
import org.json.JSONObject

/**
 * The API call a button names (method and parameters); its answer sets the notification's status
 * with the given text, accepted or not.
 */
class ApiCallRunnable(
    val parentNotification: NotificationItem,
    val container: NotificationsContainer,
    private val method: String,
    private val params: JSONObject,
    private val accepted: Boolean,
    private val text: String
) : Runnable {

    private class MethodCall(method: String, params: JSONObject) : ApiRequest<Boolean>(method) {
        init {
            // Every key of params becomes a request parameter, carrying its raw JSON value.
            params.keys().forEach { param(it, params.get(it)) }
        }

        /**
         * A response of true or 1 counts as success; anything else, including a missing response,
         * is false.
         */
        override fun parse(json: JSONObject) = json.opt("response").let { it == true || it == 1 }
    }

    override fun run() {
        MethodCall(method, params).toObservable()
            .subscribe(ApiResultConsumer(accepted, text, this), ErrorToastConsumer(AppContextHolder.context))
    }
}
