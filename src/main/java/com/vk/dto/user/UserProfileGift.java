/*
 * Extends the profile with a sender name, which is first_name again, and whether gifts can be
 * seen, false when absent.
 */
package com.vk.dto.user;

import android.os.Parcel;

import org.json.JSONObject;

/** A gift's sender: the name a "gifts from" title uses, and whether their gifts can be seen. */
public class UserProfileGift extends UserProfile {
    public String senderName;
    public boolean canSeeGifts;

    public UserProfileGift(JSONObject json) {
        super(json);
        senderName = json.optString("first_name");
        canSeeGifts = json.optBoolean("can_see_gifts");
    }

    protected UserProfileGift(Parcel in) {
        // The parent's fields come first, then these two, mirroring writeToParcel.
        super(in);
        senderName = in.readString();
        canSeeGifts = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(senderName);
        dest.writeInt(canSeeGifts ? 1 : 0);
    }

    /**
     * Its own CREATOR lets a Parcel rebuild this subclass instead of a plain UserProfile.
     */
    public static final Creator<UserProfileGift> CREATOR = new Creator<UserProfileGift>() {
        public UserProfileGift createFromParcel(Parcel in) {
            return new UserProfileGift(in);
        }

        public UserProfileGift[] newArray(int size) {
            return new UserProfileGift[size];
        }
    };
}
