/*
 * Java-serializable catalog with communities, a message, and two Service lists: services and
 * categories.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceCatalog implements Serializable {

    @SerializedName("communities")
    public ArrayList<CommunityMember> communityItems;
    @SerializedName("services")
    public ArrayList<Service> serviceItems;
    /**
     * categories reuses the Service type rather than a separate category type.
     */
    @SerializedName("categories")
    public ArrayList<Service> categories;
    @SerializedName("message")
    public String message;

}
