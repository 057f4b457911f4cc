/*
 * Gson model of a person linked to a unit, with unit and member identifiers, names, status and
 * start date.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class UnitUser {

    @SerializedName("_id")
    public String id;
    @SerializedName("unit_id")
    public String unitId;
    @SerializedName("unit_name")
    public String unitName;
    @SerializedName("member_id")
    public String userId;
    @SerializedName("firstname")
    public String firstName;
    @SerializedName("lastname")
    public String lastName;
    @SerializedName("status")
    public String status;
    /**
     * Filled from source, not from a key named type; start_date likewise fills rentStartDate.
     */
    @SerializedName("source")
    public String userType;
    @SerializedName("start_date")
    public String rentStartDate;
    /**
     * Strings, unlike EventDetail's double coordinates.
     */
    @SerializedName("latitude")
    public String latitude;
    @SerializedName("longitude")
    public String longitude;
    @SerializedName("warranty")
    public boolean warranty;
}
