/*
 * Java-serializable property data: a list of units, a default unit, and the unit id, phase and
 * unit name as strings.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PropertyInfo implements Serializable {

    @SerializedName("all")
    public ArrayList<Unit> propertyItems;
    @SerializedName("default_property")
    public Unit default_property;
    /**
     * unit_id and unit_name here sit beside default_property, not inside it.
     */
    @SerializedName("unit_id")
    public String unit_id;
    @SerializedName("phase")
    public String phase;
    @SerializedName("unit_name")
    public String unit_name;
}
