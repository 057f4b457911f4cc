/*
 * Named category holding its merchants as ShopItem entries.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MerchantCategory {
    @SerializedName("name")
    public String name;
    @SerializedName("merchants")
    public ArrayList<ShopItem> shopItems;


    /**
     * Debug text; shopItems is printed through the list's toString, which calls ShopItem.toString
     * for each entry.
     */
    @Override
    public String toString() {
        return "MerchantCategory{" +
                "name='" + name + '\'' +
                ", shopItems=" + shopItems +
                '}';
    }
}
