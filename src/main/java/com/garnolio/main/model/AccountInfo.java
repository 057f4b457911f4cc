/*
 * Gson-mapped account payload grouping community memberships, a profile, a flag and a profile
 * status.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountInfo {
    @SerializedName("communities")
    public ArrayList<CommunityMember> communityItems;
    public UserProfile profile;
    @SerializedName("flag")
    public String userFlag;
    @SerializedName("profile_status")
    public String profile_status;
}
