/*
 * Identity reply: the numeric status_code plus a QrBadge read from identity.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class IdentityResponse {
    @SerializedName("status_code")
    public int identityAvaliable;
    @SerializedName("identity")
    public QrBadge badgeItem;
}
