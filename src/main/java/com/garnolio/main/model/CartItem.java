/*
 * Gson-mapped line of a cart; quantity and both prices arrive as strings, and the JSON key id
 * lands in itemId.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class CartItem{

	@SerializedName("quantity")
	public String quantity;

	@SerializedName("totalPrice")
	public String totalPrice;

	@SerializedName("name")
	public String name;

	@SerializedName("id")
	public String itemId;

	@SerializedName("price")
	public String price;

	@SerializedName("code")
	public String code;

	@Override
	public String toString(){
		// Prints only quantity, name and total price, so itemId, price and code never appear in
		// logs built from it.
		return "{ "+
				"quantity: " + quantity + ", "+
				"itemName: " + name + ", "+
				"totalPrice: "+ totalPrice +" }";
	}
}
