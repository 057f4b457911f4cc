/*
 * Gson-mapped membership of a user in one community, with community and member ids, display names,
 * a verified flag that reads false when absent, and a status string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommunityMember implements Serializable {

	@SerializedName("community_name")
	public String community_name;

	@SerializedName("verified")
	public boolean verified;

	@SerializedName("community_id")
	public String community_id;

	@SerializedName("member_id")
	public String member_id;

	@SerializedName("name")
	public String name;

	@SerializedName("_id")
	public String id;

	@SerializedName("status")
	public String status;
}
