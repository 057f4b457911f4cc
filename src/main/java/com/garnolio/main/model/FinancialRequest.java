/*
 * Financial request record that Gson fills from JSON and that Android can pass between components
 * as a Parcelable. The private constructor and writeToParcel handle the same seven fields in the
 * same order, which CREATOR relies on to rebuild an instance; both date getters format through
 * DateHelper.
 */
package com.garnolio.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.garnolio.main.model2.UnitInfo;
import com.garnolio.main.helpers.DateHelper;

public class FinancialRequest implements Parcelable {
    @SerializedName("_id")
    public String id;
    @SerializedName("category_name")
    public String categoryName;
    @SerializedName("status")
    public String status;
    @SerializedName("unit")
    public UnitInfo unit;
    @SerializedName("date")
    public String date;
    @SerializedName("message")
    public String message;
    /**
     * Private but still filled by Gson through reflection; exposed only through updateAt.
     */
    @SerializedName("updated_at")
    private String updated_at;

    private FinancialRequest(Parcel in) {
        id = in.readString();
        categoryName = in.readString();
        status = in.readString();
        // Uses UnitInfo's class loader so the parcel can resolve the nested Parcelable class.
        unit = in.readParcelable(UnitInfo.class.getClassLoader());
        date = in.readString();
        message = in.readString();
        updated_at = in.readString();
    }

    public static final Creator<FinancialRequest> CREATOR = new Creator<FinancialRequest>() {
        @Override
        public FinancialRequest createFromParcel(Parcel in) {
            return new FinancialRequest(in);
        }

        @Override
        public FinancialRequest[] newArray(int size) {
            return new FinancialRequest[size];
        }
    };

    public String getDate() {
        return DateHelper.formatDayMonth(this.date);
    }

    /**
     * Falls back to the formatted date when no updated_at value arrived.
     */
    public String updateAt() {
        if (updated_at == null) {
            return getDate();
        }
        return DateHelper.formatDayMonth(updated_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(categoryName);
        parcel.writeString(status);
        parcel.writeParcelable(unit, i);
        parcel.writeString(date);
        parcel.writeString(message);
        parcel.writeString(updated_at);
    }
}
