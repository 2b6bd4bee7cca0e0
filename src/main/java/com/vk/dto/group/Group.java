/*
 * A community's id, name, photo url and access type from JSON, in mutable public fields.
 */
package com.vk.dto.group;

import org.json.JSONObject;

public class Group {
    public int id;
    public String name;
    public String photo;
    /** 0 open, 1 closed (joining sends a request), 2 private. */
    public int accessType;

    public Group(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        photo = json.optString("photo_100");
        // The access type comes from is_closed.
        accessType = json.optInt("is_closed");
    }
}
