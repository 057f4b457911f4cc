/*
 * Gson-mapped unit id and name that can also pass between Android components as a Parcelable.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UnitInfo implements Parcelable {
    @SerializedName("unit_id")
    public String unitID;

    @SerializedName("unit_name")
    public String unitName;

    /**
     * Reads the id and then the name, the same order writeToParcel writes them; changing one order
     * without the other swaps the two values. Nulls survive the round trip because writeString and
     * readString both carry null.
     */
    protected UnitInfo(Parcel in) {
        unitID = in.readString();
        unitName = in.readString();
    }

    public static final Creator<UnitInfo> CREATOR = new Creator<UnitInfo>() {
        @Override
        public UnitInfo createFromParcel(Parcel in) {
            return new UnitInfo(in);
        }

        @Override
        public UnitInfo[] newArray(int size) {
            return new UnitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitID);
        dest.writeString(unitName);
    }
}
