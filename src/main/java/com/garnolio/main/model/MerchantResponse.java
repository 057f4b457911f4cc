/*
 * Single-merchant reply: 'message' stored as status and a Merchant2 under 'merchant'.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class MerchantResponse {
    @SerializedName("message")
    public String status;
    @SerializedName("merchant")
    public Merchant2 merchantData;
}
