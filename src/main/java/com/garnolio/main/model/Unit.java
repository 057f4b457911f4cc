/*
 * Unit with an id, a status, an int member type, a name, start and end date strings, and a
 * for_sale flag.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Unit {
    @SerializedName("unit_id")
    public String unit_id;
    @SerializedName("status")
    public String status;
    /**
     * memberType is an int here, unlike the string member types in the other models.
     */
    @SerializedName("member_type")
    public int memberType;
    @SerializedName("unit_name")
    public String unit_name;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("for_sale")
    public boolean for_sale;



}
