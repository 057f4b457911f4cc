/*
 * Reply with a message and the neighbors list, each a UserProfile2.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NeighborsResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("neighbors")
    public ArrayList<UserProfile2> neighbors;
}
