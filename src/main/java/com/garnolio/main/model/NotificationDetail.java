/*
 * Gson model of one notification: its sender, text, action, the post and community it refers to,
 * plus index and seen state.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class NotificationDetail {
    @SerializedName("_id")
    public String notificationItemId;
    @SerializedName("sender")
    public UserRef sender;
    @SerializedName("notification")
    public String notification;
    @SerializedName("action")
    public String action;
    @SerializedName("post_id")
    public String post_id;
    @SerializedName("comm_id")
    public String communityId;
    @SerializedName("comm_name")
    public String comm_name;
    @SerializedName("index")
    public int index;
    /**
     * Primitive boolean, so an absent seen key reads as false.
     */
    @SerializedName("seen")
    public boolean seen;
    @SerializedName("n_type")
    public String n_type;
}
