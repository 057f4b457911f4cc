/*
 * Gson-mapped reply with a posts list matched by its field name and a maxCapacity string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostsResponse {

	public ArrayList<Post3> posts;

	@SerializedName("max_capacity")
	public String maxCapacity;

}
