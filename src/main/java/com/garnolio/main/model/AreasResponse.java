/*
 * Reply carrying a message, the list of areas and a PropertyInfo under 'properties'.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AreasResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("areas")
    public ArrayList<Area> areas;
    @SerializedName("properties")
    public PropertyInfo properties;
}
