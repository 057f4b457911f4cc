/*
 * Member entry: the JSON _id is held as posId, alongside name, member type, user id and email.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class MemberInfo {
    @SerializedName("_id")
    public String posId;
    @SerializedName("name")
    public String userName;
    @SerializedName("member_type")
    public String memberType;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("user_email")
    public String user_email;

}
