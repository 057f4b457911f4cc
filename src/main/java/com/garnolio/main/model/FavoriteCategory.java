/*
 * Gson model of a category entry; the category key fills categoryName and title fills
 * favoritesName.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class FavoriteCategory {
    @SerializedName("_id")
    public String id;
    @SerializedName("category")
    public String categoryName;
    @SerializedName("title")
    public String favoritesName;
    @SerializedName("images")
    public ImageSet images;
}
