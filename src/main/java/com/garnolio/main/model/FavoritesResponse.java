/*
 * Listing reply with advertising items and two BusinessListing2 lists: business_listings, read
 * under its own field name, and favoritesListings, read from the result key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavoritesResponse {
    @SerializedName("advertising")
    public ArrayList<Advertisement> adsItems;
    public ArrayList<BusinessListing2> business_listings;
    @SerializedName("max_capacity")
    public String maxCapacity;
    @SerializedName("result")
    public ArrayList<BusinessListing2> favoritesListings;
}
