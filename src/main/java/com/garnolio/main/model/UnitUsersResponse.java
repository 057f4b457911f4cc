/*
 * Unit users reply; as in OrdersResponse, the message key fills a field named status.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnitUsersResponse {
    @SerializedName("message")
    public String status;
    @SerializedName("users")
    public ArrayList<UnitUser> unitUsers;
}
