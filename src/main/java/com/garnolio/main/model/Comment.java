/*
 * Gson-mapped comment with author name, id, email, member type and an image set; Serializable,
 * like Post3, which lists these.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {

	@SerializedName("user_name")
	public String userName;

	@SerializedName("member_type")
	public String memberType;

	@SerializedName("images")
	public ImageSet imagesObject;

	@SerializedName("comment")
	public String comment;

	@SerializedName("user_id")
	public String user_id;

	@SerializedName("_id")
	public String id;

	@SerializedName("user_email")
	public String user_email;

	/**
	 * A primitive int, so a comment without an index key reads 0.
	 */
	@SerializedName("index")
	public int index;

}
