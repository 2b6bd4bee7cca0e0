package com.vk.dto.user;

import android.os.Parcel;
import android.os.Parcelable;

/** A user as lists and pickers show it. */
public class UserProfile implements Parcelable {
    public int uid;
    public String firstName;
    public String lastName;
    public String fullName;
    public String photo;
    public String homePlace;

    public UserProfile() {
    }

    protected UserProfile(Parcel in) {
        uid = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        photo = in.readString();
        homePlace = in.readString();
    }

    /** The same as uid. */
    public int getId() {
        return uid;
    }

    public String getHomePlace() {
        return homePlace;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(photo);
        dest.writeString(homePlace);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
