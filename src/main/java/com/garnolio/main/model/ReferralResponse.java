/*
 * Serializable reply carrying one Referral from the lead key and a message.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReferralResponse implements Serializable{
    @SerializedName("lead")
    public Referral referralItem;
    @SerializedName("message")
    public String message;
}
