/*
 * Stores the whole cart in UserPrefs as one Gson JSON string and reads it back. saveCart and
 * loadCart make the round trip, and loadCart falls back to an empty Cart when nothing usable is
 * stored. serializeCartItems is separate: it builds an org.json array from an item list and does
 * not touch the stored data.
 */
package com.garnolio.main.helpers;

import com.google.gson.Gson;
import com.garnolio.main.model2.Cart;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHelper2 {

    public static Cart loadCart() {
        String serializedItems = UserPrefs.getServiceOrderData();
        Cart cart = new Gson().fromJson(serializedItems, Cart.class);
        // Gson returns null for a null or empty stored string, so a fresh Cart is returned instead
        // of null.
        return cart == null ? new Cart() : cart;
    }

    public static String serializeCartItems(ArrayList<Cart.CartItem> items) {
        JSONArray array = new JSONArray();
        for (Cart.CartItem item : items) {
            // Items whose quantity string is empty are dropped, so the array can hold fewer
            // entries than the list.
            if (!item.getQuantity().isEmpty()) {
                try {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("id", item.getId());
                    itemJson.put("name", item.getName());
                    itemJson.put("quantity", item.getQuantity());
                    itemJson.put("price", item.getPrice());
                    itemJson.put("external_id", item.getExternal_id());
                    array.put(itemJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    public static void saveCart(Cart cart) {
        try {
            UserPrefs.setServiceOrderData(new Gson().toJson(cart));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
