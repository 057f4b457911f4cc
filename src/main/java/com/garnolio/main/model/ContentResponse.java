/*
 * Gson-mapped wrapper exposing one TermsContent object under the content key.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class ContentResponse{

	@SerializedName("content")
	public TermsContent content;

}
