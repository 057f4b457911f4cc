/*
 * Gson-mapped reply with a message and two ServiceItem lists, one from the permissions key and one
 * from data stored as requestsItems; Serializable, like ServiceItem.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionsResponse implements Serializable {

	@SerializedName("message")
	public String message;

	@SerializedName("permissions")
	public ArrayList<ServiceItem> permissionItems;

	@SerializedName("data")
	public ArrayList<ServiceItem> requestsItems;

}
