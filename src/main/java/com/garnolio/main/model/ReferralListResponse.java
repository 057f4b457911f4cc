/*
 * Serializable reply whose leads array fills myReferrals with Referral entries, plus a message.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferralListResponse implements Serializable {
    @SerializedName("leads")
    public ArrayList<Referral> myReferrals;
    @SerializedName("message")
    public String message;
}
