/*
 * Reply with a message and the list of threads under 'threads'.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageThreadsResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("threads")
    public ArrayList<MessageThread> messageItems;
}
