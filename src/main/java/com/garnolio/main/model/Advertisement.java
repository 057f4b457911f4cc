/*
 * Gson-mapped advertisement record: identifier, placement in the app, target website, images,
 * client and name, plus a run period.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Advertisement {
    @SerializedName("_id")
    public String id;
    @SerializedName("location")
    public String locationOnApp;
    @SerializedName("website")
    public String webSite;
    @SerializedName("images")
    public ImageSet imagesObjects;
    /**
     * Start and end dates are kept as raw strings; no parsing happens here.
     */
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("name")
    public String name;
    @SerializedName("client_name")
    public String client_name;
}
