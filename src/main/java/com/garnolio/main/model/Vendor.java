/*
 * Gson-mapped vendor with name, id, description and an image set; Serializable, matching Service
 * and ServiceItem, which hold it.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Vendor implements Serializable {

	@SerializedName("name")
	public String name;

	@SerializedName("images")
	public ImageSet imageTypes;

	@SerializedName("_id")
	public String id;

	@SerializedName("description")
	public String description;

}
