/*
 * One group in the invites reply, pairing a unit with the BeachPassInvite entries listed under it.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BeachPassUnitInvites {
    @SerializedName("unit")
    public Unit unit;
    @SerializedName("invites")
    public ArrayList<BeachPassInvite> beachPassInvites;
}
