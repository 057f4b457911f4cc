/*
 * Gson model of the login reply: the user's identity and contact details, the active community
 * with its theme and settings, the list of memberships, access and refresh tokens, and pass
 * scheduling limits. Values come straight from JSON with no logic here; primitive ints and
 * booleans read as 0 or false when a key is missing.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResponse {
    @SerializedName("firstname")
    public String firstname;
    @SerializedName("lastname")
    public String lastname;
    @SerializedName("email")
    public String email;
    @SerializedName("community_id")
    public String communityId;
    /**
     * Coordinates and radius arrive as strings, not numbers.
     */
    @SerializedName("latitude")
    public String latitude;
    @SerializedName("longitude")
    public String longitude;
    @SerializedName("radius")
    public String radius;
    @SerializedName("name")
    public String name;

    @SerializedName("community_name")
    public String communityName;
    @SerializedName("community_image")
    public String communityImage;
    @SerializedName("image")
    public String image;
    @SerializedName("merchant")
    public Merchant2 merchantData;
    @SerializedName("communities")
    public ArrayList<CommunityMember> communities;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("access_token")
    public String accessToken;
    /**
     * An int read from block_social, not a boolean.
     */
    @SerializedName("block_social")
    public int socialStatus;
    @SerializedName("community_theme")
    public ThemeColors communityTheme;
    @SerializedName("first_login")
    public boolean firstLogin;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("phones")
    public PhoneNumbers phones;
    @SerializedName("member_id")
    public String member_id;
    @SerializedName("verified")
    public boolean verified;
    /**
     * Read from reOpenLimit; primitive, so 0 if the server omits it.
     */
    @SerializedName("reOpenLimit")
    public int reOpenClosedRequestsLimit;
    @SerializedName("properties")
    public PropertyInfo properties;
    /**
     * The bp_ and gp_ limits and the two DayValue schedules are kept separately per pass kind,
     * each under its JSON name.
     */
    @SerializedName("bp_maxDays")
    public int bp_maxDays;
    @SerializedName("gate_passSchedule")
    public ArrayList<DayValue> gate_passSchedule;
    @SerializedName("beach_passSchedule")
    public ArrayList<DayValue> beach_passSchedule;
    @SerializedName("gp_maxDays")
    public int gp_maxDays;
    @SerializedName("community_settings")
    public int comm_settings;
    @SerializedName("message")
    public String message;
    @SerializedName("bp_maxInvites")
    public int bp_maxInvites;

}
