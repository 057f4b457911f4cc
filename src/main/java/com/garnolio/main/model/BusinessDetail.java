/*
 * Gson model of one business's full detail, reached through BusinessDetailResponse's post field:
 * text fields, a list of ImageSet photos plus a separate logo, up to three contact numbers, a
 * website and an attached deal.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BusinessDetail {

    @SerializedName("_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("category")
    public String category;
    @SerializedName("images")
    public ArrayList<ImageSet> images;
    @SerializedName("logo")
    public ImageSet businessLogo;
    @SerializedName("location")
    public String location;
    @SerializedName("location_link")
    public String locationLink;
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
    @SerializedName("website")
    public String website;
    /**
     * favorite comes from its own key, while favoriteItemId comes from id, a different key from
     * _id, which fills the id field.
     */
    @SerializedName("favorite")
    public boolean favorite;
    @SerializedName("id")
    public String favoriteItemId;
    @SerializedName("deal")
    public Deal deal;
}
