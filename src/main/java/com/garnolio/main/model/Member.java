/*
 * Gson-mapped member; the JSON keys name, member_id and status land in userName, userId and
 * userStatus.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Member {

    @SerializedName("name")
    public String userName;

    @SerializedName("member_id")
    public String userId;

    @SerializedName("status")
    public String userStatus;

    @SerializedName("email")
    public String email;
}
