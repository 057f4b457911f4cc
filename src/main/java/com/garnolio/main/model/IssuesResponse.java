/*
 * Gson-mapped reply whose issues key fills posts with Post3 entries, alongside a maxCapacity
 * string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IssuesResponse {
    @SerializedName("issues")
    public ArrayList<Post3> posts;

    @SerializedName("max_capacity")
    public String maxCapacity;
}
