/*
 * City with a name, an _id and the communities listed for it, each a CommunityMember.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class City {
    @SerializedName("name")
    public String name;
    @SerializedName("_id")
    public String id;
    @SerializedName("communities")
    public ArrayList<CommunityMember> communities;
}
