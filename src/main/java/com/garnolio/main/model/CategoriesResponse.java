/*
 * Reply pairing a message with categories of the model2 Category type, not a type from this
 * package.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import com.garnolio.main.model2.Category;

import java.util.ArrayList;

public class CategoriesResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("categories")
    public ArrayList<Category> categories;
}
