/*
 * Answers the VKWebApp geolocation request in two modes, chosen by the request string. For
 * "from_vk_pay" it never prompts for the OS location permission. Without that permission the
 * answer is unavailable at once, and "available" is encoded as 1 or 0. Otherwise it requests the
 * OS permission, then an app-level confirmation sheet, then a location fix, and encodes
 * "available" as true or false. The fromVkPay field is set per request and read by every later
 * builder, including those reached from asynchronous callbacks.
 */
package com.vk.webapp.commands

import android.location.Location
import androidx.fragment.app.FragmentActivity
import com.vk.common.view.dialogs.ConfirmationBottomSheetDialog
import com.vk.core.extensions.isFinishingOrDestroyed
import com.vk.core.util.AppContextHolder
import com.vk.core.util.toActivity
import com.vk.location.LocationUtils
import com.vk.permission.PermissionHelper
import com.vk.webapp.dialogs.PermissionBottomSheetDialog
import com.vk.webapp.helpers.VkAppsErrors
import com.vk.webapp.internal.data.JsApiMethodType
import com.dalsaza.lite.R
import org.json.JSONObject

/**
 * Узнаём геолокацию
 * Ключ /available – разрешил ли пользователь указание геолокации
 * (для запроса "from_vk_pay" – 1 или 0, иначе true или false)
 * Ключ /lat – широта
 * Ключ /long – долгота
 */
class VkUiGetGeoCommand : VkUiBaseCommand() {
    companion object

    /**
     * Overwritten by each handleRequest; callbacks still pending from an earlier request read the
     * newest value.
     */
    private var fromVkPay: Boolean = false

    override fun handleRequest(data: String?) {
        fromVkPay = data == "from_vk_pay"
        if (fromVkPay) {
            // Falls back to the application context; when no context is available at all, the
            // permission counts as not granted.
            val ctx = context() ?: AppContextHolder.context
            val isGranted = if (ctx != null) {
                PermissionHelper.hasPermissions(
                    ctx,
                    PermissionHelper.locationPermissions
                )
            } else {
                false
            }
            if (isGranted) {
                // Passing true as oldGranted means checkPermissionAndRequest also requires the
                // bridge access check to pass before it shows its sheet.
                checkPermissionAndRequest(true)
            } else {
                sendGeodata()
            }
        } else {
            requestGeo()
        }
    }

    private fun requestGeo() {
        // Captured before the OS prompt so the grant callback knows whether the permission existed
        // beforehand; a first-time grant passes false and skips the bridge check.
        val alreadyGranted = PermissionHelper.hasPermissions(
            context() ?: AppContextHolder.context,
            PermissionHelper.locationPermissions
        )
        PermissionHelper.requestPermissions(context(), PermissionHelper.locationPermissions, R.string.vk_apps_permission_title_location,
            R.string.vk_apps_permission_title_location, { checkPermissionAndRequest(alreadyGranted) }, {
                sendGeodata()
            })
    }

    private fun checkPermissionAndRequest(oldGranted: Boolean) {
        // Both early returns end the request without sending any event.
        if (context() !is FragmentActivity) return
        if (context()?.toActivity()?.isFinishingOrDestroyed() == true) return
        // Once onPositiveClick has stored the app-level GEO grant, later requests go straight to
        // the location fix.
        if (permissionsHandler()?.isGranted(VkUiPermissionsHandler.Permissions.GEO) == true) {
            requestLocation()
        } else {
            // The bridge check is only needed when the permission was granted before the request
            if (!oldGranted || bridge()?.checkAccess(
                    JsApiMethodType.GET_GEODATA,
                    "VKWebAppGeodataFailed"
                ) == true
            ) {
                val dialog = PermissionBottomSheetDialog.forGeo(context()!!)
                dialog.setCallback(object : ConfirmationBottomSheetDialog.Callback {
                    override fun onNegativeClick() {
                        bridge()?.sendError(
                            JsApiMethodType.GET_GEODATA,
                            "VKWebAppGeodataFailed",
                            VkAppsErrors.Client.USER_DENIED.createError()
                        )
                        analytics()?.logPermissionEvent("get_geodata", "deny")
                    }

                    override fun onPositiveClick() {
                        requestLocation()
                        permissionsHandler()?.grant(VkUiPermissionsHandler.Permissions.GEO)
                        analytics()?.logPermissionEvent("get_geodata", "allow")
                    }

                    override fun onCancel() {
                        bridge()?.sendError(
                            JsApiMethodType.GET_GEODATA,
                            "VKWebAppGeodataFailed",
                            VkAppsErrors.Client.USER_DENIED.createError()
                        )
                        analytics()?.logPermissionEvent("get_geodata", "deny")
                    }
                })
                dialog.show((context() as FragmentActivity).supportFragmentManager, "")
                analytics()?.logPermissionEvent("get_geodata", "show")
            }
        }
    }

    private fun requestLocation() {
        disposable()?.add(LocationUtils.getCurrentLocation(context()!!, 3000)
            .subscribe({
                // toInt truncates toward zero, so any fix with both coordinates strictly between
                // -1 and 1 degree, e.g. lat 0.6 and long -0.4, is reported as unavailable rather
                // than sent.
                if (it.latitude.toInt() == 0 && it.longitude.toInt() == 0) {
                    sendGeodata()
                } else {
                    bridge()?.sendEvent(
                        JsApiMethodType.GET_GEODATA,
                        buildGeoResult(it)
                    )
                }
            }, {
                // A failed lookup is reported as unavailable, not as an error event.
                sendGeodata()
            }))
    }

    /**
     * Chooses the encoding of the unavailable payload from fromVkPay: {"available":0} for the
     * from_vk_pay request, {"available":false} otherwise.
     */
    private fun sendGeodata() {
        if (fromVkPay) {
            bridge()?.sendEvent(
                JsApiMethodType.GET_GEODATA,
                buildUnavailableNumeric()
            )
        } else {
            bridge()?.sendEvent(
                JsApiMethodType.GET_GEODATA,
                buildUnavailableBoolean()
            )
        }
    }

    /**
     * "lat" and "long" carry the raw double coordinates; a from_vk_pay request yields
     * {"available":1,"lat":…,"long":…}.
     */
    private fun buildGeoResult(location: Location): JSONObject {
        val jsonObj = JSONObject()
        if (fromVkPay) {
            jsonObj.put("available", 1)
        } else {
            jsonObj.put("available", true)
        }
        jsonObj.put("lat", location.latitude)
        jsonObj.put("long", location.longitude)
        return buildEvent("VKWebAppGeodataResult", jsonObj)
    }

    private fun buildUnavailableNumeric(): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("available", 0)
        return buildEvent("VKWebAppGeodataResult", jsonObj)
    }

    private fun buildUnavailableBoolean(): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("available", false)
        return buildEvent("VKWebAppGeodataResult", jsonObj)
    }
}
