/*
 * Chat thread reply: thread and messages both hold ChatMessage lists in separate fields, alongside
 * the members and a max_capacity value kept as a string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatThreadResponse {
    @SerializedName("max_capacity")
    public String maxCapacity;
    @SerializedName("thread")
    public ArrayList<ChatMessage> conversations;
    @SerializedName("messages")
    public ArrayList<ChatMessage> newConversations;
    @SerializedName("message")
    public String message;
    @SerializedName("members")
    public ArrayList<ReceiverItem> members;
}
