/*
 * Entry pass record with an id, a date, unit name and id, an invitee and a usage flag.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class EntryPass {
    @SerializedName("_id")
    public String id;
    @SerializedName("date")
    public String date;
    /**
     * 'used' arrives as an int, not a boolean, and the JSON 'message' key is read into status.
     */
    @SerializedName("used")
    public int isUsed;
    @SerializedName("message")
    public String status;
    @SerializedName("unit_name")
    public String unitName;
    @SerializedName("unit_id")
    public String unitId;
    @SerializedName("invitee")
    public BeachPassInvitee invitees;
}
