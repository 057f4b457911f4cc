/*
 * Holds the message field of a failed call's JSON error body; message() returns null when the
 * field is absent.
 */
package com.garnolio.main.network;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed call, read with Gson from the response's error body.
 */
public class ErrorResponse {
    @SerializedName("message")
    private String message;

    public String message() {
        return message;
    }
}
