/*
 * Gson-mapped terms data with two URL strings and termsFlag, an int that reads 0 when absent.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class TermsContent {

	@SerializedName("terms_flag")
	public int termsFlag;

	@SerializedName("template_url")
	public String template_url;

	@SerializedName("terms_url")
	public String termsURL;

}
