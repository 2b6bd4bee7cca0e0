/*
 * A gift's design read from JSON or a Parcel: productId and stickerPack stay null when their keys
 * are absent, and the two thumbnail urls feed getImageUrl. writeToParcel and the Parcel
 * constructor handle the fields in the same order.
 */
package com.vk.dto.gift;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A gift's design: id, the product or sticker pack it grants, if any, and its images. */
public class Gift implements Parcelable {
    public final int id;
    public final Integer productId;
    public final String stickerPack;
    public final String imageUrl;
    public final String imageUrlSmall;

    public Gift(JSONObject json) {
        id = json.optInt("id");
        productId = json.has("product_id") ? json.optInt("product_id") : null;
        stickerPack = json.has("sticker_pack") ? json.optString("sticker_pack") : null;
        imageUrl = json.optString("thumb_256");
        imageUrlSmall = json.optString("thumb_96");
    }

    /** The image that fits the size in pixels best. */
    public String getImageUrl(int size) {
        // The small thumbnail serves only sizes of 96 or less, and only when it is non-empty: 64
        // gets thumb_96, 128 gets thumb_256, and 64 with no thumb_96 also gets thumb_256.
        return size <= 96 && !imageUrlSmall.isEmpty() ? imageUrlSmall : imageUrl;
    }

    protected Gift(Parcel in) {
        id = in.readInt();
        // readValue brings back a null productId as null, not 0.
        productId = (Integer) in.readValue(Integer.class.getClassLoader());
        stickerPack = in.readString();
        imageUrl = in.readString();
        imageUrlSmall = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeValue(productId);
        dest.writeString(stickerPack);
        dest.writeString(imageUrl);
        dest.writeString(imageUrlSmall);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
