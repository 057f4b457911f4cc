/*
 * Entry pass list under 'invites', with the reply's 'message' stored as status.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntryPassesResponse {
    @SerializedName("message")
    public String status;
    @SerializedName("invites")
    public ArrayList<EntryPass> entryPasses;
}
