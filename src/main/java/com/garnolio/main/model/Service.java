/*
 * Gson-mapped service offering with vendor, author, schedule, time ranges and images. It also has
 * qty, price, originalPrice and priceInc, which carry no @SerializedName, start at zero or false,
 * and are matched by their own field names if the JSON holds them.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Service implements Serializable{

    /**
     * The implicit no-arg constructor runs these initializers, so a reply without qty, price or
     * originalPrice keeps 0 and 0.0 rather than null.
     */
    public Integer qty = 0;

    public Double price = 0.0;
    public Double originalPrice = 0.0;

    public Boolean priceInc = false;

    @SerializedName("_id")
    public String id;

    @SerializedName("external_id")
    public String externalId;

    @SerializedName("title")
    public String title;

    /**
     * cost stays a string and is separate from the numeric price and originalPrice fields.
     */
    @SerializedName("cost")
    public String cost;

    @SerializedName("description")
    public String description;

    @SerializedName("category_id")
    public String category_id;

    @SerializedName("service_type")
    public String serviceType;

    @SerializedName("working_days")
    public String working_days;

    @SerializedName("working_hours")
    public String working_hours;

    @SerializedName("contact_number")
    public String contact_number;

    @SerializedName("comm_id")
    public String comm_id;

    @SerializedName("vendor")
    public Vendor vendor;

    @SerializedName("author")
    public MemberSummary author;

    /**
     * warranty and isCreditCard are primitive booleans, so absent keys read as false.
     */
    @SerializedName("warranty")
    public boolean warranty;

    @SerializedName("images")
    public ImageSet imageTypes;

    @SerializedName("schedule")
    public ArrayList<DeliverySchedule> serviceScheduleItems;

    @SerializedName("time_range")
    public ArrayList<String> servicesTimeRanges;

    @SerializedName("credit_card_delivery")
    public boolean isCreditCard;

    public String getId() {
        return id;
    }
}
