/*
 * Merchant categories under 'data', with the reply's 'message' stored as status.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MerchantCategoriesResponse {
    @SerializedName("message")
    public String status;
    @SerializedName("data")
    public ArrayList<MerchantCategory> merchantCategories;
}
