/*
 * Gson-mapped contact for a unit, holding its name, id and one mobile string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class UnitContact{

	@SerializedName("unit_name")
	public String unitName;

	@SerializedName("unit_id")
	public String unitId;

	@SerializedName("mobile")
	public String mobile;
}
