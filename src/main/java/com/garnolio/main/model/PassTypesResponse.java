/*
 * Gson-mapped reply whose pass_types key fills passTypeItems, plus a message string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PassTypesResponse{

	@SerializedName("pass_types")
	public ArrayList<PassType> passTypeItems;

	@SerializedName("message")
	public String message;

}
