/*
 * Parcelable base that returns 0 from describeContents and makes subclasses restore their fields
 * in readFromParcel.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    public abstract void readFromParcel(Parcel in);
}
