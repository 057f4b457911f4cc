/*
 * Gson-mapped reply listing invitations together with a server message string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InvitesResponse{

	@SerializedName("invites")
	public ArrayList<Invitation> invites;

	@SerializedName("message")
	public String message;

}
