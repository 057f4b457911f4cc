/*
 * Gson-mapped pass type holding only its name string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class PassType{

    @SerializedName("name")
    public String name;

}
