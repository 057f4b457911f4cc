/*
 * Gson-mapped order summary in which dates, totals and the repeated day all stay raw strings, and
 * keys such as type, total and grand_total map to differently named fields.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class OrderSummary{

	@SerializedName("order_date")
	public String orderDate;

	@SerializedName("type")
	public String orderType;

	@SerializedName("total")
	public String orderTotalPrice;

	@SerializedName("grand_total")
	public String orderGrandTotalPrice;

	@SerializedName("repeated_day")
	public String orderRepeatedDay;

	@SerializedName("merchant_name")
	public String merchantName;

	@SerializedName("_id")
	public String orderId;
}
