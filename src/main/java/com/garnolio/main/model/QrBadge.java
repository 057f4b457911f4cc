/*
 * QR badge: the raw QR content, a qr_url, the user as a LoginResponse, and the unit.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class QrBadge {
    @SerializedName("qr_content")
    public String content;
    @SerializedName("qr_url")
    public String qrUrl;

    @SerializedName("user")
    public LoginResponse user;

    @SerializedName("unit")
    public Unit unit;
}
