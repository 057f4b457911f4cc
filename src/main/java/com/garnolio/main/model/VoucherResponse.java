/*
 * Voucher reply: 'message' stored as status and a Voucher under 'voucher'.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class VoucherResponse {
    @SerializedName("message")
    public String status;
    @SerializedName("voucher")
    public Voucher shopVoucherData;
}
