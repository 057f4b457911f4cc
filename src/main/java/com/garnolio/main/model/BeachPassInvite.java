/*
 * Gson model of one beach pass invite, linking a unit, its inviter and invitee with the QR link,
 * invite code and usage state.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class BeachPassInvite {
    @SerializedName("unit")
    public Unit unit;
    @SerializedName("inviter")
    public NameRef inviter;
    @SerializedName("invitee")
    public BeachPassInvitee invitee;
    /**
     * Read from the bp_maxInvites key; like uses, it stays 0 when the key is absent.
     */
    @SerializedName("bp_maxInvites")
    public int maxInvites;
    @SerializedName("uses")
    public int numberOfUses;
    @SerializedName("qr_url")
    public String qrUrl;
    @SerializedName("_id")
    public String id;
    @SerializedName("used")
    public boolean isUsed;
    @SerializedName("code")
    public String code;
    @SerializedName("date")
    public String date;
    @SerializedName("type")
    public String type;
}
