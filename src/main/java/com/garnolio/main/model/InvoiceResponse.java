/*
 * Gson-mapped reply with one Invoice; the JSON message key is stored in the field named status.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import com.garnolio.main.model2.Invoice;

public class InvoiceResponse{

	@SerializedName("message")
	public String status;

	@SerializedName("invoice")
	public Invoice invoice;

}
