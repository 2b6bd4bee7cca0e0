package com.vk.dto.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A user as lists show them: id, name and photo. */
public class UserProfile implements Parcelable {
    public int uid;
    public String fullName;
    public String photo;

    public UserProfile() {
    }

    public UserProfile(JSONObject json) {
        uid = json.optInt("id");
        fullName = (json.optString("first_name") + " " + json.optString("last_name")).trim();
        photo = json.optString("photo_100");
    }

    protected UserProfile(Parcel in) {
        uid = in.readInt();
        fullName = in.readString();
        photo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(fullName);
        dest.writeString(photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
