/*
 * Gson-mapped reply whose invoices key carries a list of Invoice objects from the model2 package.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import com.garnolio.main.model2.Invoice;

import java.util.ArrayList;

public class InvoicesResponse{

	@SerializedName("invoices")
	public ArrayList<Invoice> invoices;

}
