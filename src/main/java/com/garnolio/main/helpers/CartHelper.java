/*
 * Keeps the shopping cart in the shared AppState.itemList and turns it into JSON. Lookups, totals
 * and quantity updates walk that list and change its entries in place. addToCart logs analytics
 * and opens CartScreen with the merchant's settings, but only when the list has items. submitOrder
 * serializes the items with positive quantity, plus the order details, into one JSON string kept
 * in UserPrefs. getCartJsonObject later parses whatever submitOrder last stored there.
 */
package com.garnolio.main.helpers;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.activities.CartScreen;
import com.garnolio.main.model2.MerchantProduct;
import com.garnolio.main.model2.ServiceSchedule;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.state.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHelper {

    /**
     * addToCart empties this map before filling it, so after that call it holds just that event's
     * two properties.
     */
    static HashMap<String, Object> analyticsParams = new HashMap<>();

    /**
     * Linear scan matching by id with equals; returns the first match, or null when nothing in the
     * cart has that id.
     */
    public static MerchantProduct findCartItemById(String id) {
        for (MerchantProduct item : AppState.itemList) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Parses the string submitOrder last saved; throws JSONException if the stored text is not a
     * JSON object.
     */
    public static JSONObject getCartJsonObject() throws JSONException {
        JSONObject orderObj = new JSONObject(UserPrefs.getMerchantOrderData());
        return orderObj;
    }

    /**
     * Adds up each product's totalPrice string and skips nulls: "12.5", null and "7.5" give 20.0.
     * A non-numeric string throws NumberFormatException, and an empty list gives 0.0.
     */
    public static double sumTotalPrice(List<MerchantProduct> cartList) {
        double total = 0.0;
        for (MerchantProduct p : cartList)
            if (p.getTotalPrice() != null) {
                total += Double.parseDouble(p.getTotalPrice());
            }
        return total;
    }

    public static void addToCart(Context context, String merchantId, String merchantName, int minOrder, ArrayList<String> merchantOrderTimeSlots, ArrayList<ServiceSchedule> menuItems, boolean creditCardDelivery, boolean vipDelivery, String vipDescription, String vipPrice) {
        // With an empty cart only a toast is shown and no screen opens.
        if (AppState.itemList.size() == 0) {
            Toast.makeText(context, context.getString(R.string.merchant_order_empty), Toast.LENGTH_SHORT).show();
        } else {

            if (analyticsParams.size() > 0) {
                analyticsParams.clear();
            }

            analyticsParams.put("Shop Name", merchantName);
            analyticsParams.put("Cart List", AppState.itemList);
            // The same "SHOP" / "Add to Cart" event goes to each analytics sink in turn, and the
            // cart list itself is placed in the properties map.
            com.garnolio.main.analytics.Analytics.trackEventWithProperties("SHOP", "Add to Cart", analyticsParams, null, null, null);
            com.garnolio.main.analytics.Analytics.trackPlaceholder("SHOP", "Add to Cart");
            com.garnolio.main.analytics.Analytics.logFirebaseEvent(context, "SHOP", "Add to Cart");

            com.garnolio.main.analytics.Analytics.logUnusedEvent("fb_mobile_add_to_cart", "", "", "product", context.getString(R.string.currency));
            // The extras carry the merchant's minimum order, time slots, schedule items and
            // delivery options to CartScreen.
            Intent intent = new Intent(context, CartScreen.class);
            intent.putExtra("merchant_id", merchantId);
            intent.putExtra("merchant_name", merchantName);
            intent.putExtra("min_order", minOrder);
            intent.putParcelableArrayListExtra("merchant_schedule_items", menuItems);
            intent.putStringArrayListExtra("merchant_orders_time_slot", merchantOrderTimeSlots);
            intent.putExtra("credit_card_delivery", creditCardDelivery);
            intent.putExtra("merchant_vip_delivery", vipDelivery);
            intent.putExtra("merchant_vip_description", vipDescription);
            intent.putExtra("merchant_vip_price", vipPrice);
            // Needed because the context may not be an Activity, and a non-Activity context cannot
            // start an activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Only products with quantity above zero are written, with price and totalPrice as the product
     * holds them, unformatted. A JSONException on one item skips that item and the loop continues.
     */
    public static JSONArray buildCartItemsArray(List<MerchantProduct> items) {
        JSONArray array = new JSONArray();
        for (MerchantProduct merchantProduct : items) {
            if (merchantProduct.getProductQuantity() > 0) {
                try {
                    JSONObject cartItem = new JSONObject();
                    cartItem.put("id", merchantProduct.getId());
                    cartItem.put("name", merchantProduct.getName());
                    cartItem.put("code", merchantProduct.getCode());
                    cartItem.put("quantity", merchantProduct.getProductQuantity());
                    cartItem.put("price", merchantProduct.getPrice());
                    cartItem.put("totalPrice", merchantProduct.getTotalPrice());
                    array.put(cartItem);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Builds the same item array as buildCartItemsArray but with prices formatted by
     * PriceFormatter. It then wraps the array with the order details and saves the result in
     * UserPrefs for getCartJsonObject.
     */
    public static void submitOrder(String merchantId, String merchantName, List<MerchantProduct> items, String orderType, String selectedDay, String selectedDayId, String selectedTime, String editTextBuilding, String editTextCompany, String editTextSendingTo, String editTextSpecialRequests, String orderId, String orderReference, String subTotal, int paymentMethod, String latitude, String longitude, boolean vipDelivery, String vipDescription, String vipPrice) {
        JSONArray array = new JSONArray();
        for (MerchantProduct merchantProduct : items) {
            if (merchantProduct.getProductQuantity() > 0) {
                try {
                    JSONObject cartItem = new JSONObject();
                    cartItem.put("id", merchantProduct.getId());
                    cartItem.put("name", merchantProduct.getName());
                    cartItem.put("code", merchantProduct.getCode());
                    cartItem.put("quantity", merchantProduct.getProductQuantity());
                    // Formatting turns 1234.5 into "1,234.50". totalPrice is parsed from a string,
                    // so each item with positive quantity needs a numeric totalPrice or
                    // parseDouble throws.
                    cartItem.put("price", PriceFormatter.formatPrice(Double.valueOf(merchantProduct.getPrice())));
                    cartItem.put("totalPrice", PriceFormatter.formatPrice(Double.valueOf(Double.parseDouble(merchantProduct.getTotalPrice()))));
                    array.put(cartItem);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        try {
            JSONObject merchantOrderData = new JSONObject();
            // The items are stored as a JSON string, not a nested array, so a reader must parse
            // the "items" value a second time.
            merchantOrderData.put("items", array.toString());
            merchantOrderData.put("orderType", orderType);
            merchantOrderData.put("merchant_id", merchantId);
            merchantOrderData.put("merchant_name", merchantName);
            merchantOrderData.put("repeated_day", selectedDay);
            merchantOrderData.put("unitId", selectedDayId);
            merchantOrderData.put("unitName", selectedTime);
            // Several parameters go under keys named differently from them: editTextBuilding as
            // mobile, orderId as orderDate and orderReference as orderTime. The keys are what the
            // stored JSON carries.
            merchantOrderData.put("mobile", editTextBuilding);
            merchantOrderData.put("orderDate", orderId);
            merchantOrderData.put("orderTime", orderReference);
            merchantOrderData.put("orderTotalPrice", subTotal);
            merchantOrderData.put("delivery_notes", editTextSpecialRequests);
            merchantOrderData.put("alternative_mobile", editTextSendingTo);
            merchantOrderData.put("alternative_name", editTextCompany);
            merchantOrderData.put("payment_method", paymentMethod);
            merchantOrderData.put("latitude", latitude);
            merchantOrderData.put("longitude", longitude);
            merchantOrderData.put("vip_delivery", vipDelivery);
            merchantOrderData.put("vip_description", vipDescription);
            merchantOrderData.put("vip_price", vipPrice);
            // Overwrites any previously saved order; on a JSONException nothing is saved.
            UserPrefs.setMerchantOrderData(merchantOrderData.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches by id, so the argument may be a different instance from the cart's entry; the cart's
     * instance is the one updated and returned, or null if absent. totalPrice becomes quantity
     * times the argument's price, as a string: 3 at 2.5 gives "7.5".
     */
    public static MerchantProduct updateItemQuantity(MerchantProduct item, int quantity) {
        for (MerchantProduct merchantProduct : AppState.itemList) {
            if (merchantProduct.getId().equals(item.getId())) {
                merchantProduct.setProductQuantity(quantity);
                merchantProduct.setTotalPrice(String.valueOf(quantity * item.getPrice()));
                return merchantProduct;
            }
        }
        return null;
    }
}
