/*
 * Gson-mapped area with a display title and its _id.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Area {
    @SerializedName("title")
    public String title;
    @SerializedName("_id")
    public String id;
}
