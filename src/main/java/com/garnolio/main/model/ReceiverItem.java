/*
 * Plain Gson target: user_id, name and type are copied as Strings from the JSON keys of the same
 * names.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * A member of a message thread: MessageThread.members and ChatThreadResponse.members.
 */
public class ReceiverItem {
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
}
