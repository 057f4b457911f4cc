/*
 * Reply wrapping a single FinancialRequest under the plural requests key, plus a message.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class FinancialRequestResponse {
    @SerializedName("message")
    public String message;

    @SerializedName("requests")
    public FinancialRequest financialRequest;
}
