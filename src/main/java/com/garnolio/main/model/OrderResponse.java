/*
 * Gson-mapped reply with a message and the order, which is stored as userOrderDetails.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class OrderResponse{

	@SerializedName("message")
	public String message;

	@SerializedName("order")
	public OrderDetail userOrderDetails;

}
