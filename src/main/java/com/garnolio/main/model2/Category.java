/*
 * Gson-mapped pair holding a category's id, read from the JSON key "_id", and its name.
 */
package com.garnolio.main.model2;

import com.google.gson.annotations.SerializedName;

public class Category {
    @SerializedName("_id")
    public String categoryId;

    @SerializedName("name")
    public String categoryName;

    public Category(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
