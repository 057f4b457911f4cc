/*
 * Full merchant record: identity, email, images, description, an int minimum, time range strings,
 * card-delivery and delivery-option flags with the option's text and price, products, and
 * DeliverySchedule entries that each carry a day.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Merchant2 {

    /**
     * _id and id are distinct keys, kept as merchantId and merchantIdentifier.
     */
    @SerializedName("_id")
    public String merchantId;
    @SerializedName("id")
    public String merchantIdentifier;
    @SerializedName("name")
    public String merchantName;
    @SerializedName("email")
    public String merchantEmail;
    @SerializedName("images")
    public ImageSet images;
    @SerializedName("description")
    public String description;
    @SerializedName("minimum")
    public int minPrice;
    @SerializedName("time_range")
    public ArrayList<String> merchantTimeRanges;
    @SerializedName("credit_card_delivery")
    public boolean isCreditCardDelivery;
    @SerializedName("delivery_option")
    public boolean isDeliveryOptionAvailable;
    @SerializedName("option_description")
    public String deliveryOptionDescription;
    /**
     * option_price is a string while minimum is an int, so arithmetic that mixes them needs
     * parsing.
     */
    @SerializedName("option_price")
    public String deliveryOptionPrice;
    @SerializedName("items")
    public ArrayList<Product> merchantProductItems;
    @SerializedName("schedule")
    public ArrayList<DeliverySchedule> serviceScheduleItems;


}
