/*
 * Gson-mapped user reference; the uid key fills userId.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class UserRef {
    @SerializedName("uid")
    public String userId;

    @SerializedName("name")
    public String name;

}
