/*
 * Reads id, title and message once from JSON into final fields, with 0 and empty-string defaults.
 */
package com.vk.dto.common.data;

import org.json.JSONObject;

/** A notice the server shows above a list. */
public class UserNotification {
    public final int id;
    public final String title;
    public final String message;

    public UserNotification(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        message = json.optString("message");
    }
}
