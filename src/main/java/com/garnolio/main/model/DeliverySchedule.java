/*
 * One delivery schedule entry, Java-serializable: slot count, start time, slot interval, cut-off
 * time, day number, day-off flag, and days-plus-hours offsets under 'after' and 'before'.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliverySchedule implements Serializable {
    @SerializedName("_id")
    public String id;
    /**
     * Numeric fields are primitives, so a missing key yields 0 slots or a 0 interval rather than
     * null.
     */
    @SerializedName("number_of_slots")
    public int deliveryNumberOfSlots;
    @SerializedName("start_time")
    public String deliveryStartTime;
    @SerializedName("time_interval")
    public int deliveryTimeInterval;
    @SerializedName("cut_off_time")
    public String cutOffTime;
    @SerializedName("day")
    public int day;
    @SerializedName("day_off")
    public boolean dayOff;
    @SerializedName("after")
    public CutOffTime afterCutOffTime;
    @SerializedName("before")
    public CutOffTime beforeCutOffTime;

    /**
     * Must be Serializable because DeliverySchedule holds two of these, and Java serialization of
     * the outer object would fail on them otherwise.
     */
    public class CutOffTime implements Serializable {
        @SerializedName("days")
        public int days;
        @SerializedName("hours")
        public int hours;
    }

}
