/*
 * Answers the VKWebApp e-mail request. handleRequest stores the user id from the raw request
 * string, then requestPermission continues. If the EMAIL permission is already granted for this
 * app, the e-mail is fetched at once; otherwise the bridge is asked for access and a confirmation
 * sheet is shown first. fetchEmail runs AccountGetEmail for the stored userId and sends either the
 * result or an error converted by VkAppsErrors.
 */
package com.vk.webapp.commands

import androidx.fragment.app.FragmentActivity
import com.vk.api.account.AccountGetEmail
import com.vk.api.account.AccountGetSignedData
import com.vk.common.view.dialogs.ConfirmationBottomSheetDialog
import com.vk.webapp.dialogs.PermissionBottomSheetDialog
import com.vk.webapp.helpers.VkAppsErrors
import com.vk.webapp.internal.data.JsApiMethodType
import org.json.JSONObject

/**
 * Запрос почты пользователя
 * Ключ /email – email пользователя
 * Ключ /sign – подпись (если есть)
 */
class VkUiGetEmailCommand : VkUiBaseCommand() {
    companion object

    /**
     * Written by handleRequest and read later by fetchEmail, possibly after the dialog closes; a
     * newer request overwrites it.
     */
    private var userId = 0

    override fun handleRequest(data: String?) {
        // Null data gives 0; a non-numeric string makes toInt throw before any permission step.
        userId = data?.toInt() ?: 0
        requestPermission()
    }

    private fun buildEmailResult(result: AccountGetSignedData.Result): JSONObject {
        val jsonObj = JSONObject()
        val sign = result.sign
        // "sign" is left out entirely when the result has no signature, while "email" is always
        // written.
        if (sign != null) {
            jsonObj.put("sign", sign)
        }
        jsonObj.put("email", result.email)
        return buildEvent("VKWebAppGetEmailResult", jsonObj)
    }

    private fun requestPermission() {
        // Without a FragmentActivity there is no fragment manager to host the sheet, so the
        // request ends here with no event sent.
        if (context() !is FragmentActivity) return
        if (permissionsHandler()?.isGranted(VkUiPermissionsHandler.Permissions.EMAIL) == true) {
            fetchEmail()
        } else {
            // When checkAccess returns anything but true, including when bridge() is null, the
            // method stops without showing the dialog.
            if (bridge()?.checkAccess(
                    JsApiMethodType.GET_EMAIL,
                    "VKWebAppGetEmailFailed"
                ) != true
            ) return
            val dialog = PermissionBottomSheetDialog.forEmail(context()!!)
            dialog.setCallback(object : ConfirmationBottomSheetDialog.Callback {
                override fun onNegativeClick() {
                    bridge()?.sendError(
                        JsApiMethodType.GET_EMAIL,
                        "VKWebAppGetEmailFailed",
                        VkAppsErrors.Client.USER_DENIED.createError()
                    )
                    analytics()?.logPermissionEvent("get_email", "deny")
                }

                override fun onPositiveClick() {
                    fetchEmail()
                    // Storing the grant means later requests take the fast path above and skip the
                    // dialog.
                    permissionsHandler()?.grant(VkUiPermissionsHandler.Permissions.EMAIL)
                    analytics()?.logPermissionEvent("get_email", "allow")
                }

                // Dismissing the sheet is reported exactly like pressing the negative button.
                override fun onCancel() {
                    bridge()?.sendError(
                        JsApiMethodType.GET_EMAIL,
                        "VKWebAppGetEmailFailed",
                        VkAppsErrors.Client.USER_DENIED.createError()
                    )
                    analytics()?.logPermissionEvent("get_email", "deny")
                }
            })
            dialog.show((context() as FragmentActivity).supportFragmentManager, "")
            analytics()?.logPermissionEvent("get_email", "show")
        }
    }

    private fun fetchEmail() {
        // If disposable() is null, Kotlin skips evaluating the argument, so no request is made and
        // no event is sent; otherwise the subscription is tracked in that container.
        disposable()?.add(AccountGetEmail(userId).toUiObservable()
            .subscribe({ result ->
                bridge()?.sendEvent(
                    JsApiMethodType.GET_EMAIL,
                    buildEmailResult(result)
                )
            }, { e ->
                bridge()?.sendError(
                    JsApiMethodType.GET_EMAIL,
                    "VKWebAppGetEmailFailed",
                    VkAppsErrors.fromThrowable(e)
                )
            }))
    }
}
