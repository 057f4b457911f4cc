/*
 * Gson-mapped pair of a day label and its value, both kept as strings.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class DayValue{

	@SerializedName("day")
	public String day;

	@SerializedName("value")
	public String value;
}
