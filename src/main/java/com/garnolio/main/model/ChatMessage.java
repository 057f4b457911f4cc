/*
 * One chat entry: the JSON _id is held as conv_id, alongside sender name, user id, member type,
 * text, date and an index kept as a string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @SerializedName("_id")
    public String conv_id;
    @SerializedName("name")
    public String name;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("member_type")
    public String type;
    @SerializedName("text")
    public String text;
    @SerializedName("date")
    public String date;
    @SerializedName("index")
    public String index;
}
