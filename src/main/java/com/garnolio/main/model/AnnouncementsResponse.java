/*
 * Reply to an announcements request: a message, a max_capacity value kept as a string, and the
 * announcement list.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AnnouncementsResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("max_capacity")
    public String max_capacity;
    @SerializedName("announcements")
    public ArrayList<Announcement> announcmentItems;
}
