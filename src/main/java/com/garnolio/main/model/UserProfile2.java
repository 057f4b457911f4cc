/*
 * Gson model of a user profile with user and member ids, names, images, a type and a
 * default_property read as a Unit.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile2 {
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("member_id")
    public String member_id;
    @SerializedName("firstname")
    public String firstname;
    @SerializedName("lastname")
    public String lastname;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("type")
    public String type;
    @SerializedName("default_property")
    public Unit default_property;
}
