/*
 * Parses one notification settings section from its JSON.
 */
package data.dto.notifications.settings

import org.json.JSONObject

/** A titled group of notification switches; the server may send it without items. */
class SettingsSection(json: JSONObject) {
    val title: String = json.optString("title")
    /**
     * This is null when the JSON has no items array, and an empty list when the array is empty.
     */
    val items: List<SettingsSectionItem>? = json.optJSONArray("items")?.let { array ->
        (0 until array.length()).map { SettingsSectionItem(array.getJSONObject(it)) }
    }
}
