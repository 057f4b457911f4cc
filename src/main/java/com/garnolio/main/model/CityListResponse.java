/*
 * City list reply: cities arrive under 'result', with a message and the 'registration_info' string
 * stored as communityInfo.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityListResponse {
    @SerializedName("result")
    public ArrayList<City> cities;
    @SerializedName("message")
    public String message;
    @SerializedName("registration_info")
    public String communityInfo;
}
