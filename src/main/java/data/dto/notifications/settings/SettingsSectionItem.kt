/*
 * Parses a switch: a missing is_enabled means enabled, a missing is_checked means off, and
 * isChecked may be toggled locally.
 */
package data.dto.notifications.settings

import org.json.JSONObject

/** One switch of a community's notification settings. */
class SettingsSectionItem(json: JSONObject) {
    val id = json.optInt("id")
    val title: String = json.optString("title")
    var isChecked = json.optBoolean("is_checked")
    val isEnabled = json.optBoolean("is_enabled", true)
}
