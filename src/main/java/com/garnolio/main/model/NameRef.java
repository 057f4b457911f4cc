/*
 * Gson-mapped pair of a name string and an id string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class NameRef{

	@SerializedName("name")
	public String name;

	@SerializedName("id")
	public String id;
}
