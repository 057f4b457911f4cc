/*
 * Gson target that keeps id, name, quantity and price as Strings, so callers must parse quantity
 * and price before doing arithmetic.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * One ordered service item of a post (EventDetail.serviceOrderItems).
 */
public class ServiceOrderDto {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("quantity")
    public String quantity;
    @SerializedName("price")
    public String price;
}
