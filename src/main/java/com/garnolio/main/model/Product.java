/*
 * Product with id, code, name, description, images, price and market price as strings, and an
 * out-of-stock flag.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Product {
    @SerializedName("_id")
    public String productId;
    @SerializedName("code")
    public String productCode;
    @SerializedName("name")
    public String productName;
    @SerializedName("description")
    public String productDescription;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("price")
    public String productPrice;
    @SerializedName("market_price")
    public String marketPrice;
    /**
     * A missing out_stock key reads as false, which means in stock.
     */
    @SerializedName("out_stock")
    public boolean outOfStock;


}
