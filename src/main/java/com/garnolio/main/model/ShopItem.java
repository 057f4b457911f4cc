/*
 * Merchant entry within a MerchantCategory, Gson-mapped and Parcelable; writeToParcel and the
 * private Parcel constructor carry id, name and description, and images is left out, so a copy
 * rebuilt from a Parcel has null images.
 */
package com.garnolio.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShopItem implements Parcelable {
    @SerializedName("_id")
    public String id;
    @SerializedName("name")
    public String merchantName;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("description")
    public String description;

    /**
     * Reads strings in the exact order writeToParcel wrote them; changing one side without the
     * other shifts every field.
     */
    private ShopItem(Parcel in) {
        id = in.readString();
        merchantName = in.readString();
        description = in.readString();
    }

    @Override
    public String toString() {
        return "ShopItem{" +
                "id='" + id + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", images=" + images +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<ShopItem> CREATOR = new Creator<ShopItem>() {
        @Override
        public ShopItem createFromParcel(Parcel in) {
            return new ShopItem(in);
        }

        @Override
        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }
    };

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(merchantName);
        parcel.writeString(description);
    }
}
