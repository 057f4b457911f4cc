/*
 * Gson model of one business in a list, used by FavoritesResponse for both its business_listings
 * and result arrays; unlike BusinessDetail, images here is a single ImageSet rather than a list
 * and the logo goes into logoImages.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class BusinessListing2 {

    @SerializedName("_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("category")
    public String category;
    @SerializedName("location")
    public String location;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("working_days")
    public String working_days;
    @SerializedName("working_hours")
    public String working_hours;
    @SerializedName("contact_number")
    public String contact_number;
    @SerializedName("contact_number2")
    public String contact_number2;
    @SerializedName("contact_number3")
    public String contact_number3;
    @SerializedName("favorite")
    public boolean favorite;
    @SerializedName("id")
    public String favoriteItemId;
    @SerializedName("deal")
    public Deal deal;
    @SerializedName("logo")
    public ImageSet logoImages;
    /**
     * Boxed Booleans, so new_flag and featured_flag stay null, not false, when their keys are
     * missing.
     */
    @SerializedName("new_flag")
    public Boolean new_flag;
    @SerializedName("featured_flag")
    public Boolean featured_flag;
    @SerializedName("img_size")
    public String img_size;
}
