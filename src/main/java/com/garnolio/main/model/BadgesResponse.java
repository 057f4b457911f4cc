/*
 * Badge list reply: numeric status code, message, and QR badges read from the 'identity' key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BadgesResponse {
    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("message")
    public String message;
    @SerializedName("identity")
    public List<QrBadge> badgeItems;
}
