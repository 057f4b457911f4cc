/*
 * Event list reply; events uses its field name as the JSON key and holds Post2 entries.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventListResponse {
    public ArrayList<Post2> events;
    @SerializedName("max_capacity")
    public String maxCapacity;
}
