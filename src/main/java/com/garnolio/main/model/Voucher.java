/*
 * Voucher with two ints: the 'minimum' threshold and the 'discount'.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Voucher {
    @SerializedName("minimum")
    public int minimumDiscountOrder;
    @SerializedName("discount")
    public int discount;
}
