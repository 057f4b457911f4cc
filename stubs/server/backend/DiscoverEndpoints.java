/*
 * Part of the REST backend stand-in (see Backend.java): discover: business listings and deals (area J).
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Listing categories live in "business_categories", listings in "business_listings" (each with its
 * community_id, category, images list, logo, contacts, flags, an optional deal, and "favorited_by": the ids
 * of the users who keep it as a favourite). Their details come through GET v1/post/v2 with type
 * "business_listing".
 */
class DiscoverEndpoints {
    static final int PAGE = 10;
    private final Backend b;

    DiscoverEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/business_listings/categories", this::categories);
        b.on("GET", "v1/{community_id}/business_listings", this::listings);
        b.on("POST", "v1/favorite/bl", this::favorite);
        b.on("GET", "v1/favorites/bl", r -> obj("message", "success", "result", summaries(favouritesOf(r.user), r.user, true)));
        b.on("GET", "v1/business_listing/deal", r -> {
            JsonArray deals = new JsonArray();
            for (JsonObject l : inCommunity(str(r.user, "community_id")))
                if (activeDeal(l)) {
                    JsonObject deal = l.deepCopy();
                    deal.remove("favorited_by");
                    deal.addProperty("favorite", isFavourite(l, r.user));
                    deals.add(deal);
                }
            return obj("message", "success", "deals", deals);
        });
        b.postViews.put("business_listing", r -> {
            JsonObject l = b.get("business_listings", r.require("id"));
            JsonObject post = l.deepCopy();
            post.remove("favorited_by");
            post.addProperty("favorite", isFavourite(l, r.user));
            post.addProperty("id", str(l, "_id"));
            return obj("message", "success", "post", post);
        });
    }

    private Object categories(Backend.Req r) {
        String community = str(r.user, "community_id");
        Set<String> fresh = new HashSet<>(), featured = new HashSet<>();
        JsonArray deals = new JsonArray();
        for (JsonObject l : inCommunity(community)) {
            if (flag(l, "new_flag")) fresh.add(str(l, "category"));
            if (flag(l, "featured_flag")) featured.add(str(l, "category"));
            if (activeDeal(l)) deals.add(obj("_id", str(l, "_id"), "category", str(l, "category"), "deal", l.get("deal")));
        }
        JsonArray categories = new JsonArray();
        for (JsonElement e : b.list("business_categories")) categories.add(e);
        JsonObject favourites = obj("_id", "favorites", "title", "Favorites", "images",
                obj("original", "", "resized_160", "", "resized_300", ""));
        return obj("message", "success", "categories", categories, "favorites", favourites,
                "new_flag", fresh, "featured_flag", featured, "deals", deals);
    }

    /** One page of a category's listings: flag "0" starts over, otherwise date holds the last id seen. */
    private Object listings(Backend.Req r) {
        String category = r.param("category"), after = r.param("date");
        boolean first = after == null || "0".equals(after) || "0".equals(r.param("flag"));
        JsonArray page = new JsonArray();
        boolean started = first, more = false;
        for (JsonObject l : inCommunity(r.pathParams.get("community_id"))) {
            if (category != null && !category.equalsIgnoreCase(str(l, "category"))) continue;
            if (!started) {
                started = after.equals(str(l, "_id"));
                continue;
            }
            if (page.size() == PAGE) {
                more = true;
                break;
            }
            page.add(summary(l, r.user, false));
        }
        return obj("message", "success", "business_listings", page, "max_capacity", String.valueOf(more),
                "advertising", new JsonArray());
    }

    /** Body {id, flag}: "add" keeps the listing among the user's favourites, "remove" drops it. */
    private Object favorite(Backend.Req r) {
        String flag = r.require("flag");
        if (!"add".equals(flag) && !"remove".equals(flag)) throw new Backend.HttpError(400, "flag must be add or remove");
        JsonObject l = b.get("business_listings", r.require("id"));
        if (!l.has("favorited_by")) l.add("favorited_by", new JsonArray());
        JsonArray by = l.getAsJsonArray("favorited_by");
        String me = str(r.user, "_id");
        for (int i = by.size() - 1; i >= 0; i--) if (me.equals(by.get(i).getAsString())) by.remove(i);
        if ("add".equals(flag)) by.add(me);
        return obj("message", "success", "flag", flag);
    }

    private Iterable<JsonObject> inCommunity(String community) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : b.list("business_listings"))
            if (String.valueOf(community).equals(str(e.getAsJsonObject(), "community_id"))) out.add(e.getAsJsonObject());
        return out;
    }

    private java.util.List<JsonObject> favouritesOf(JsonObject user) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : b.list("business_listings"))
            if (isFavourite(e.getAsJsonObject(), user)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonArray summaries(java.util.List<JsonObject> listings, JsonObject user, boolean favourites) {
        JsonArray out = new JsonArray();
        for (JsonObject l : listings) out.add(summary(l, user, favourites));
        return out;
    }

    /** The listing as a list row: one image set (the first) instead of the list; "id" carries the listing id. */
    private JsonObject summary(JsonObject l, JsonObject user, boolean favourite) {
        JsonObject s = l.deepCopy();
        s.remove("favorited_by");
        JsonArray images = l.has("images") ? l.getAsJsonArray("images") : new JsonArray();
        s.add("images", images.size() > 0 ? images.get(0) : obj("original", "", "resized_160", "", "resized_300", ""));
        s.addProperty("favorite", favourite || isFavourite(l, user));
        s.addProperty("id", str(l, "_id"));
        return s;
    }

    private static boolean isFavourite(JsonObject listing, JsonObject user) {
        if (!listing.has("favorited_by")) return false;
        for (JsonElement e : listing.getAsJsonArray("favorited_by"))
            if (e.getAsString().equals(str(user, "_id"))) return true;
        return false;
    }

    private static boolean flag(JsonObject l, String key) {
        return l.has(key) && !l.get(key).isJsonNull() && l.get(key).getAsBoolean();
    }

    private static boolean activeDeal(JsonObject l) {
        return l.has("deal") && l.get("deal").isJsonObject() && "1".equals(str(l.getAsJsonObject("deal"), "status"));
    }
}
