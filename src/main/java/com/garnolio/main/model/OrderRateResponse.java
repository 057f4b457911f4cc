/*
 * Gson fills message from the JSON key message and drops any other keys.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an order rating. Callers only wait for it to arrive.
 */
public class OrderRateResponse {
    @SerializedName("message")
    public String message;
}
