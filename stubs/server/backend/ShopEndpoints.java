/*
 * Part of the REST backend stand-in (see Backend.java): shop (area I). Merchants of a community grouped by
 * their category, each merchant's item categories and items, voucher look-up, orders (place, list, details),
 * a comment to the merchant on an order, an order's rating, and the unit's stored location (GET unit/location;
 * the POST is the household area's, on the same "latitude"/"longitude" of the unit record).
 *
 * The voucher's minimum and the VIP delivery fee are applied by the app itself: voucher/check only says whether
 * a code exists for the merchant (and its minimum and discount); an order is stored with the totals it carries.
 * Response keys are those of the app's models (MerchantCategoriesResponse, MerchantResponse/Merchant2,
 * CategoriesResponse, VoucherResponse, OrdersResponse/OrderSummary, OrderResponse/OrderDetail,
 * UnitLocationResponse, OrderRateResponse).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.now;
import static backend.Backend.obj;
import static backend.Backend.str;

class ShopEndpoints {
    private final Backend b;

    ShopEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/merchants/v2", this::stores);
        b.on("GET", "v1/merchant/item/category", r -> {
            JsonObject merchant = b.get("merchants", r.require("merchant_id"));
            return obj("message", "success", "categories", merchant.has("categories") ? merchant.get("categories") : new JsonArray());
        });
        b.on("GET", "v1/merchant/item", this::merchantItems);
        b.on("GET", "v1/voucher/check", r -> obj("message", "success", "voucher", voucher(r.require("code"), r.require("merchant_id"))));
        b.on("POST", "v1/merchant/order", this::placeOrder);
        b.on("GET", "v1/merchant/orders", r -> {
            JsonArray out = new JsonArray();
            JsonArray all = b.list("merchant_orders");
            // An empty merchant_id (a resident's UserPrefs.getMerchantId()) filters nothing.
            String merchant = r.param("merchant_id");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject o = all.get(i).getAsJsonObject();
                if (!str(o, "user_id").equals(str(r.user, "_id"))) continue;
                if (merchant != null && !merchant.isEmpty() && !merchant.equals(str(o, "merchant_id"))) continue;
                JsonObject summary = new JsonObject();
                for (String key : new String[]{"_id", "order_date", "type", "total", "grand_total", "repeated_day", "merchant_name", "status"})
                    summary.add(key, o.get(key));
                out.add(summary);
            }
            return obj("message", "success", "orders", out);
        });
        b.on("GET", "v1/merchant/order", r -> obj("message", "success", "order", ownOrder(r)));
        b.on("POST", "v1/merchant/contact", r -> {
            JsonObject order = ownOrder(r);
            String comment = r.param("comment");
            if (comment == null || comment.isEmpty()) throw new Backend.HttpError(400, "comment is required");
            order.getAsJsonArray("comments").add(obj("user_id", str(r.user, "_id"), "comment", comment, "date", now()));
            return obj("message", "success", "order", order);
        });
        b.on("POST", "v1/merchant/orderrate", r -> {
            JsonObject order = ownOrder(r);
            int rate = Integer.parseInt(r.require("rate"));
            if (rate < 1 || rate > 5) throw new Backend.HttpError(400, "rate must be 1 to 5");
            order.addProperty("rate", rate);
            order.addProperty("rate_comment", r.param("comment") == null ? "" : r.param("comment"));
            return obj("message", "success");
        });
        b.on("GET", "v1/unit/location", r -> {
            JsonObject unit = b.get("units", r.require("unit_id"));
            String lat = str(unit, "latitude"), lng = str(unit, "longitude");
            return obj("message", "success", "unit", obj("latitude", lat == null ? "" : lat, "longitude", lng == null ? "" : lng));
        });
    }

    /** The community's merchants grouped by category, in seed order: {message, data: [{name, merchants}]}. */
    private Object stores(Backend.Req r) {
        String community = r.require("community_id");
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonElement e : b.list("merchants")) {
            JsonObject m = e.getAsJsonObject();
            if (!community.equals(str(m, "community_id"))) continue;
            byCategory.computeIfAbsent(str(m, "category"), k -> new JsonArray()).add(
                    obj("_id", str(m, "_id"), "name", str(m, "name"), "images", m.get("images"), "description", str(m, "description")));
        }
        JsonArray data = new JsonArray();
        byCategory.forEach((name, merchants) -> data.add(obj("name", name, "merchants", merchants)));
        return obj("message", "success", "data", data);
    }

    /** The merchant (Merchant2) with its items, only those of category_id when one is given. */
    private Object merchantItems(Backend.Req r) {
        JsonObject merchant = b.get("merchants", r.require("id"));
        String category = r.param("category_id");
        JsonObject out = merchant.deepCopy();
        out.remove("categories");
        JsonArray items = new JsonArray();
        for (JsonElement e : b.list("merchant_items")) {
            JsonObject item = e.getAsJsonObject();
            if (!str(merchant, "_id").equals(str(item, "merchant_id"))) continue;
            if (category != null && !category.isEmpty() && !category.equals(str(item, "category_id"))) continue;
            items.add(item);
        }
        out.add("items", items);
        return obj("message", "success", "merchant", out);
    }

    private JsonObject voucher(String code, String merchantId) {
        for (JsonElement e : b.list("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (code.equalsIgnoreCase(str(v, "code")) && merchantId.equals(str(v, "merchant_id")))
                return obj("minimum", v.get("minimum").getAsInt(), "discount", v.get("discount").getAsInt());
        }
        throw new Backend.HttpError(404, "This voucher code is not valid for this shop");
    }

    private Object placeOrder(Backend.Req r) {
        JsonObject merchant = b.get("merchants", r.require("merchant_id"));
        JsonArray items = JsonParser.parseString(r.require("items")).getAsJsonArray();
        if (items.size() == 0) throw new Backend.HttpError(400, "the order has no items");
        String code = r.param("voucher_code");
        if (code != null && !code.isEmpty()) voucher(code, str(merchant, "_id"));
        JsonObject order = obj("_id", Backend.newId(), "user_id", str(r.user, "_id"), "merchant_id", str(merchant, "_id"),
                "merchant_name", str(merchant, "name"), "status", "pending", "created", now(), "items", items,
                "user", obj("unit_id", r.require("unit_id"), "unit_name", r.param("unit_name"), "mobile", r.require("mobile")),
                "comments", new JsonArray());
        for (String key : new String[]{"type", "order_date", "time_range", "repeated_day", "total", "discount", "grand_total",
                "voucher_code", "delivery_notes", "alternative_mobile_number", "alternative_user_name", "latitude", "longitude",
                "delivery_option", "option_price", "option_description", "paymentMethod"})
            order.add(key, r.body.get(key));
        if (str(order, "repeated_day") == null) order.addProperty("repeated_day", "");
        if (str(order, "discount") == null) order.addProperty("discount", "0");
        if (str(order, "delivery_notes") == null) order.addProperty("delivery_notes", "");
        b.list("merchant_orders").add(order);
        return obj("message", "success", "advertising", new JsonArray());
    }

    /** The order of "id", which must be the signed-in user's. */
    private JsonObject ownOrder(Backend.Req r) {
        JsonObject order = b.get("merchant_orders", r.require("id"));
        if (!str(order, "user_id").equals(str(r.user, "_id"))) throw new Backend.HttpError(404, "not found");
        return order;
    }

}
