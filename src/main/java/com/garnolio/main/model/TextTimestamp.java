/*
 * Gson-mapped pair of a text string and its ts timestamp string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class TextTimestamp {

	@SerializedName("text")
	public String text;

	@SerializedName("ts")
	public String ts;
}
