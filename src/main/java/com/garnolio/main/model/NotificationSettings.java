/*
 * Per-category notification toggles as Gson-mapped booleans, each false when its key is absent;
 * the offers key fills promotionsAndOffers and the others keep their JSON names.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class NotificationSettings {
    @SerializedName("offers")
    public boolean promotionsAndOffers;
    @SerializedName("messages")
    public boolean messages;
    @SerializedName("discussion")
    public boolean discussion;
    @SerializedName("recommendation")
    public boolean recommendation;
    @SerializedName("classified")
    public boolean classified;
    @SerializedName("my_going_event_reply")
    public boolean my_going_event_reply;
    @SerializedName("my_event_reply")
    public boolean my_event_reply;
}
