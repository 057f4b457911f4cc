/*
 * Discussion list with a max_capacity string; 'discussion' has no annotation, so Gson's naming
 * policy sets its key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Discussion2 {
    @SerializedName("max_capacity")
    public String maxCapacity;
    public ArrayList<EventDetail> discussion;
}
