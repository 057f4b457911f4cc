/*
 * Gson-mapped invitation with a QR URL, an invitee and a used indicator held as an int that reads
 * 0 when absent.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class Invitation{

	@SerializedName("used")
	public int isInvitationUsed;

	@SerializedName("qr_url")
	public String qrUrl;

	@SerializedName("_id")
	public String id;

	@SerializedName("invitee")
	public BeachPassInvitee invitee;

}
