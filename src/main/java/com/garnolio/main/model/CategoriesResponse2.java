/*
 * Reply carrying category and deal lists, two flag lists of strings and a message; favorites maps
 * to a single FavoriteCategory object, not a list.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoriesResponse2 {
    @SerializedName("categories")
    public ArrayList<FavoriteCategory> categoryItems;
    @SerializedName("featured_flag")
    public List<String> featuredFlag;
    @SerializedName("new_flag")
    public List<String> newFlag;
    @SerializedName("deals")
    public ArrayList<DealItem> deals;
    @SerializedName("message")
    public String message;
    @SerializedName("favorites")
    public FavoriteCategory favoriteItems;
}
