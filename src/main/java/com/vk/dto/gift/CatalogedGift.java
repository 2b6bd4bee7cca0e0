/*
 * A catalog entry read from JSON: the Gift it shows, title, price, flags and the stock left. It
 * also goes through a Parcel, with the constructor reading fields in the exact order writeToParcel
 * writes them. isSoldOut and the flag getters report the entry's state, and isGiftMatchRequest
 * lets a search filter entries by title.
 */
package com.vk.dto.gift;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.stickers.StickerSearchUtils;

import org.json.JSONObject;

/**
 * A gift as the catalog offers it: its price in gifts of the balance, the stock left (null when
 * unlimited) and what the current user may do with it.
 */
public class CatalogedGift implements Parcelable {
    public final Gift gift;
    public final String title;
    public final int price;
    public boolean disabled;
    public Integer remaining;
    public boolean owned;
    private final boolean limited;
    private final boolean pinned;
    private final boolean unique;

    public CatalogedGift(JSONObject json) {
        gift = new Gift(json.optJSONObject("gift"));
        title = json.optString("title");
        price = json.optInt("price");
        disabled = json.optBoolean("disabled");
        // The has check keeps an absent key as null instead of 0.
        remaining = json.has("gifts_left") ? json.optInt("gifts_left") : null;
        owned = json.optBoolean("owned");
        limited = json.optBoolean("is_limited");
        pinned = json.optBoolean("pinned");
        unique = json.optBoolean("unique");
    }

    /** A gift each user may get only once from the sender. */
    public boolean isLimited() {
        return limited;
    }

    public boolean isSoldOut() {
        // An absent count never sells out, while 0 or below does: remaining 0 gives true, 3 gives
        // false.
        return remaining != null && remaining <= 0;
    }

    public boolean isPinned() {
        return pinned;
    }

    /** A gift a user may own only once. */
    public boolean isUnique() {
        return unique;
    }

    /** Whether the title holds the query, both as StickerSearchUtils normalizes them. */
    public boolean isGiftMatchRequest(String query) {
        // The query is compared as passed, by a plain contains; only the title goes through
        // normalizeQuery.
        return StickerSearchUtils.normalizeQuery(title).contains(query);
    }

    protected CatalogedGift(Parcel in) {
        // Reads mirror writeToParcel's order; a change on one side needs the same change on the
        // other, or every later field shifts.
        gift = in.readParcelable(Gift.class.getClassLoader());
        title = in.readString();
        price = in.readInt();
        disabled = in.readInt() != 0;
        // readValue brings back null as well as a number, matching writeValue.
        remaining = (Integer) in.readValue(Integer.class.getClassLoader());
        owned = in.readInt() != 0;
        limited = in.readInt() != 0;
        pinned = in.readInt() != 0;
        unique = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gift, flags);
        dest.writeString(title);
        dest.writeInt(price);
        dest.writeInt(disabled ? 1 : 0);
        dest.writeValue(remaining);
        dest.writeInt(owned ? 1 : 0);
        dest.writeInt(limited ? 1 : 0);
        dest.writeInt(pinned ? 1 : 0);
        dest.writeInt(unique ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CatalogedGift> CREATOR = new Creator<CatalogedGift>() {
        public CatalogedGift createFromParcel(Parcel in) {
            return new CatalogedGift(in);
        }

        public CatalogedGift[] newArray(int size) {
            return new CatalogedGift[size];
        }
    };
}
