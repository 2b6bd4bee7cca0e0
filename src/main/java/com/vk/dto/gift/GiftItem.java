/*
 * A received gift read from JSON: the gift and the sender's profile are null when their keys are
 * absent, and privacy drives both isAnonymous and isPrivate.
 */
package com.vk.dto.gift;

import com.vk.dto.user.UserProfileGift;

import org.json.JSONObject;

/** A gift a user got: from whom, when, with which message, and how openly. */
public class GiftItem {
    public final int id;
    public final int fromId;
    public final long date;
    public final String message;
    public final Gift gift;
    public final UserProfileGift fromUser;
    /** 0: everyone sees sender and message, 1: only the receiver does, 2: nobody sees the sender. */
    private final int privacy;

    public GiftItem(JSONObject json) {
        id = json.optInt("id");
        fromId = json.optInt("from_id");
        date = json.optLong("date");
        message = json.optString("message");
        gift = json.has("gift") ? new Gift(json.optJSONObject("gift")) : null;
        fromUser = json.has("from_user") ? new UserProfileGift(json.optJSONObject("from_user")) : null;
        privacy = json.optInt("privacy");
    }

    public boolean isAnonymous() {
        return privacy == 2;
    }

    public boolean isPrivate() {
        // Any nonzero privacy counts as private, so an anonymous gift (2) is private too, while 1
        // is private but not anonymous.
        return privacy != 0;
    }
}
