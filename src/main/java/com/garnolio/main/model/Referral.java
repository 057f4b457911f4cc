/*
 * Serializable Gson model of one referral lead: commission value and type, payment and lead
 * status, the community and project it belongs to, images and logo, and two ReferralContact
 * entries for the lead and the referrer.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Referral implements Serializable {
    @SerializedName("_id")
    public String id;
    @SerializedName("value")
    public String commissionValue;
    @SerializedName("community_id")
    public String communityId;
    @SerializedName("community_name")
    public String communityName;
    @SerializedName("commission_type")
    public String commissionType;
    @SerializedName("payment_status")
    public String paymentStatus;
    @SerializedName("project_id")
    public String projectId;
    @SerializedName("project_name")
    public String projectName;
    @SerializedName("lead")
    public ReferralContact lead;
    @SerializedName("referred_by")
    public ReferralContact referredBy;
    @SerializedName("status")
    public String status;
    @SerializedName("images")
    public ArrayList<ImageSet> images;
    @SerializedName("logo")
    public ImageSet logo;

    /**
     * Contact shape reused for both lead and referred_by; it is Serializable too, which Java
     * serialization of the outer class needs for these fields.
     */
    public static class ReferralContact implements Serializable{
        @SerializedName("name")
        public String name;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("email")
        public String email;
    }
}
