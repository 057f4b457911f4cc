/*
 * Gson model of a member's email, name and type, with user_id read into userId.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class MemberInfo2 {
    @SerializedName("email")
    public String email;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("name")
    public String name;
    @SerializedName("member_type")
    public String memberType;

}
