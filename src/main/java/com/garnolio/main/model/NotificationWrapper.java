/*
 * Wraps each NotificationDetail under a notification key inside the notifications array.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class NotificationWrapper {
    @SerializedName("notification")
    public NotificationDetail notificationItemDetails;
}
