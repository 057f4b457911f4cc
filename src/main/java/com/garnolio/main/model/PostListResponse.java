/*
 * Post list reply: EventDetail posts, advertisements and a max_capacity value kept as a string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostListResponse {

    @SerializedName("max_capacity")
    public String maxCapacity;
    @SerializedName("posts")
    public ArrayList<EventDetail> posts;
    @SerializedName("advertising")
    public ArrayList<Advertisement> adsItems;
}
