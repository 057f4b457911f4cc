/*
 * Notification list reply; unlike the other replies here, max_capacity is a boolean, and not_id
 * fills notificationId.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationsResponse {
    @SerializedName("max_capacity")
    public boolean max_capacity;
    @SerializedName("not_id")
    public String notificationId;
    @SerializedName("notifications")
    public ArrayList<NotificationWrapper> notifications;
    @SerializedName("message")
    public String message;
}
