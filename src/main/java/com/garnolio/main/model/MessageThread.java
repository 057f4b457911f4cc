/*
 * Message thread summary: an id, a seen flag, the last message as a TextTimestamp, and the member
 * list.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageThread {
    @SerializedName("msg_id")
    public String msg_id;
    @SerializedName("seen")
    public boolean seen;
    @SerializedName("last_msg")
    public TextTimestamp lastMessage;
    @SerializedName("members")
    public ArrayList<ReceiverItem> receiverItem;
}
