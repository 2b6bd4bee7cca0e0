/*
 * Holds a named catalog section's title and its gifts, kept both as an ordered list and as a
 * SparseArray index by gift id; every gift enters through add, which fills both. It is built from
 * JSON or a Parcel. The adapter is only stored for the caller and is not written to the Parcel, so
 * a restored category has none.
 */
package com.vk.dto.gift;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A catalog section: its name, title and gifts. The row showing it may keep its adapter here. */
public class GiftCategory implements Parcelable {
    private final String name;
    private final String title;
    private final ArrayList<CatalogedGift> gifts = new ArrayList<>();
    private final SparseArray<CatalogedGift> giftsById = new SparseArray<>();
    private RecyclerView.Adapter<?> adapter;

    /** The json holds the title and items; without it the category starts empty. */
    public GiftCategory(String name, JSONObject json) {
        this.name = name;
        title = json == null ? "" : json.optString("title");
        JSONArray items = json == null ? null : json.optJSONArray("items");
        // With a null json the title is empty and no gifts are added.
        for (int i = 0; items != null && i < items.length(); i++) add(new CatalogedGift(items.optJSONObject(i)));
    }

    private void add(CatalogedGift gift) {
        gifts.add(gift);
        // Two gifts with the same id both stay in the list, while the index keeps only the later
        // one.
        giftsById.put(gift.gift.id, gift);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<CatalogedGift> getGifts() {
        // Returns the list itself; gifts added through it do not reach giftsById.
        return gifts;
    }

    public SparseArray<CatalogedGift> getGiftsById() {
        return giftsById;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    protected GiftCategory(Parcel in) {
        name = in.readString();
        title = in.readString();
        // Rebuilds the index by passing every read gift through add, since only the list is
        // parceled.
        for (Parcelable p : in.readParcelableArray(CatalogedGift.class.getClassLoader())) add((CatalogedGift) p);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeParcelableArray(gifts.toArray(new CatalogedGift[0]), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftCategory> CREATOR = new Creator<GiftCategory>() {
        public GiftCategory createFromParcel(Parcel in) {
            return new GiftCategory(in);
        }

        public GiftCategory[] newArray(int size) {
            return new GiftCategory[size];
        }
    };
}
