/*
 * Deal entry: an id and a category string wrapping the Deal object from the 'deal' key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class DealItem {
    @SerializedName("_id")
    public String id;
    @SerializedName("category")
    public String category;
    @SerializedName("deal")
    public Deal dealItemObject;
}
