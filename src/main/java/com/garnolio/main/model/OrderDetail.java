/*
 * Gson model of one order: its CartItem lines, date, pricing, order type, timing and repeat day,
 * merchant, the ordering user and delivery notes.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetail {
    @SerializedName("_id")
    public String orderId;
    @SerializedName("items")
    public ArrayList<CartItem> userOrderItemDetails;
    @SerializedName("order_date")
    public String orderDate;
    /**
     * total, discount and grand_total arrive as strings; nothing here computes grand_total from
     * the others.
     */
    @SerializedName("total")
    public String orderTotalPrice;
    @SerializedName("discount")
    public String discount;
    @SerializedName("grand_total")
    public String grandTotal;
    @SerializedName("type")
    public String orderType;
    @SerializedName("time_range")
    public String orderTime;
    @SerializedName("repeated_day")
    public String orderRepeatedDay;
    @SerializedName("merchant_name")
    public String merchantName;
    @SerializedName("user")
    public UnitContact orderUserData;
    @SerializedName("delivery_notes")
    public String deliveryNotes;
}
