/*
 * Gson model of an invitee's name, pass type and start date, all kept as raw strings.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class BeachPassInvitee {
    @SerializedName("name")
    public String name;
    @SerializedName("pass_type")
    public String passType;
    @SerializedName("start_date")
    public String startDate;
}
