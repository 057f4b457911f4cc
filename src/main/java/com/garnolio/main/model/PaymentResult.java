/*
 * Gson-mapped payment reply; the message key is stored as status and token as paymentToken.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class PaymentResult {

	@SerializedName("message")
	public String status;

	@SerializedName("token")
	public String paymentToken;
}
