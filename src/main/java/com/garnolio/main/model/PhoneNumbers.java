/*
 * Gson-mapped pair of mobile and telephone lists, each number kept as a string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhoneNumbers {

	@SerializedName("mobile")
	public ArrayList<String> mobile;

	@SerializedName("telephone")
	public ArrayList<String> telephone;

}
