/*
 * Top-level invites reply: the invites array is grouped per unit as BeachPassUnitInvites, plus a
 * server message.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BeachPassInvitesResponse {
    @SerializedName("invites")
    public ArrayList<BeachPassUnitInvites> beachPassInvites;
    @SerializedName("message")
    public String message;
}
