/*
 * Holds a user or community profile that is read from an API JSON object or restored from a
 * Parcel, and written back with writeToParcel. The JSON constructor derives the display name,
 * photo fallback, object type from the uid's sign and a subscription flag, and copies only known
 * name forms and the birth date into extras. Equality and hash code use the uid alone, so a set or
 * map keeps one profile per uid. Subclasses append their Parcel fields after these.
 */
package com.vk.dto.user;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.dto.common.data.ApiApplication;
import org.json.JSONObject;

import java.util.Calendar;

/** A user (or, with a negative uid, a community) as lists and headers show it. */
public class UserProfile implements Parcelable {
    public int uid;
    public String firstName;
    public String lastName;
    public String fullName;
    public String photo;
    public boolean female;
    public String domain;
    /**
     * Starts as the shared offline status; the JSON constructor replaces it only when "online" is
     * 1.
     */
    public OnlineInfo online = VisibleStatus.OFFLINE;
    public String info = "";
    public String ref;
    /** 0 none, 1 request sent, 2 request received, 3 friends. */
    public int friendStatus;
    public boolean isSubscribed;
    public ObjectType objectType;
    /** Name forms and other extra values ("name_gen", "first_name_dat", "bdate", ...). */
    public Bundle extras = new Bundle();
    public String homePlace;

    public UserProfile() {
    }

    /** Reads a user object of the API: id, first_name, last_name, photo_100, sex (1 = female), domain. */
    public UserProfile(JSONObject o) {
        uid = o.optInt("id");
        firstName = o.optString("first_name");
        lastName = o.optString("last_name");
        // Uses "name" when given, else first and last name trimmed, e.g. first "Anna" with no last
        // name gives "Anna".
        fullName = o.optString("name", (firstName + " " + lastName).trim());
        photo = o.optString("photo_100", o.optString("photo_50", ""));
        female = o.optInt("sex") == 1;
        // Stays null, not empty, when the key is absent.
        domain = o.has("domain") ? o.optString("domain") : null;
        if (o.optInt("online") == 1) online = new OnlineInfo(true);
        info = o.optString("info");
        homePlace = o.optString("home_town");
        friendStatus = o.optInt("friend_status");
        // Any friend status other than 0, or an is_member of 1, counts as subscribed.
        isSubscribed = friendStatus != 0 || o.optInt("is_member") == 1;
        objectType = uid < 0 ? ObjectType.GROUP : ObjectType.USER;
        for (String key : new String[]{"name_gen", "name_dat", "name_acc", "name_ins", "name_abl", "first_name_gen",
                "first_name_dat", "first_name_acc", "first_name_ins", "first_name_abl", "bdate"}) {
            // Only these keys are copied, and only when present, so a missing one stays absent
            // from extras.
            if (o.has(key)) extras.putString(key, o.optString(key));
        }
        if (o.has("vkapp")) extras.putSerializable("vkapp", new ApiApplication(o.optJSONObject("vkapp")));
    }

    /** The same as uid. */
    public int getId() {
        return uid;
    }

    public String getHomePlace() {
        return homePlace;
    }

    /**
     * Any sex value other than 1, including a missing one, counts as male.
     */
    public boolean getMale() {
        return !female;
    }

    public boolean isGroup() {
        return uid < 0;
    }

    /** Friends both ways. */
    public boolean isFriend() {
        return friendStatus == 3;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserProfile && ((UserProfile) other).uid == uid;
    }

    @Override
    public int hashCode() {
        return uid;
    }

    public enum ObjectType {
        UNKNOWN("unknown"), USER("profile"), GROUP("group");

        public final String type;

        ObjectType(String type) {
            this.type = type;
        }
    }

    /** Full years from the birth date "d.m.yyyy" in extras, or 0 when the year is not known. */
    public static int getAge(UserProfile user) {
        // For a birth on day 15 of month 6, checked 30 years later on day 10 of month 6, the year
        // difference 30 drops to 29 because the birthday is still ahead.
        String[] date = user.extras.getString("bdate", "").split("\\.");
        // A date without a year, such as "15.6", splits into two parts and gives 0; a part that is
        // not a number makes parseInt throw NumberFormatException.
        if (date.length != 3) return 0;
        Calendar now = Calendar.getInstance();
        int day = Integer.parseInt(date[0]), month = Integer.parseInt(date[1]), year = Integer.parseInt(date[2]);
        int age = now.get(Calendar.YEAR) - year;
        // Calendar months start at 0, so 1 is added to compare with the 1-based month in bdate.
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (thisMonth < month || (thisMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return age;
    }

    /**
     * Reads in exactly the order writeToParcel writes. The extras bundle uses this class's loader
     * so the values it holds, such as the ApiApplication, can be rebuilt.
     */
    protected UserProfile(Parcel in) {
        uid = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        photo = in.readString();
        female = in.readInt() == 1;
        domain = in.readString();
        online = (OnlineInfo) in.readSerializable();
        extras = in.readBundle(UserProfile.class.getClassLoader());
        info = in.readString();
        ref = in.readString();
        friendStatus = in.readInt();
        isSubscribed = in.readInt() == 1;
        objectType = (ObjectType) in.readSerializable();
        homePlace = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(photo);
        dest.writeInt(female ? 1 : 0);
        dest.writeString(domain);
        dest.writeSerializable(online);
        dest.writeBundle(extras);
        dest.writeString(info);
        dest.writeString(ref);
        dest.writeInt(friendStatus);
        dest.writeInt(isSubscribed ? 1 : 0);
        dest.writeSerializable(objectType);
        dest.writeString(homePlace);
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
