/*
 * Broad Gson target covering tokens, status text, member data, communities, ads, event counts,
 * unit data and message ids; any key absent from a given reply stays null, or 0 for the two int
 * counts.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiResponse {
    @SerializedName("flag")
    public String apiAction;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("result")
    public String result;
    @SerializedName("message")
    public String message;
    /**
     * member and user share the MemberProfile type but come from distinct keys, so a reply may
     * fill either one.
     */
    @SerializedName("member")
    public MemberProfile member;
    @SerializedName("user")
    public MemberProfile user;
    @SerializedName("url")
    public String url;
    @SerializedName("error_description")
    public String description;
    @SerializedName("password")
    public String verify_pass;
    @SerializedName("auto_auth_Fail_msg")
    public String autoAuthFail;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("email")
    public String email;
    @SerializedName("communities")
    public ArrayList<CommunityMember> communityItems;
    @SerializedName("advertising")
    public ArrayList<Advertisement> adsItems;
    @SerializedName("current_status")
    public String currentStatus;
    /**
     * Primitive counts: a missing going_count or maybe_count reads as 0, which cannot be told
     * apart from a real zero.
     */
    @SerializedName("going_count")
    public int going_count;
    @SerializedName("maybe_count")
    public int maybe_count;
    @SerializedName("unit_name")
    public String unitName;
    @SerializedName("unit_id")
    public String unitId;
    @SerializedName("type")
    public String memberType;

    @SerializedName("messageText")
    public String messageText;

    /**
     * The 'thread_id' key is stored under the name msg_id.
     */
    @SerializedName("thread_id")
    public String msg_id;
}
