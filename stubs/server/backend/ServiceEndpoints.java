/*
 * Part of the REST backend stand-in (see Backend.java): home services (area G). Service categories
 * ("service_categories", per community) and their items ("service_items") come from the seed; a service order
 * (POST request/v2) is a post of type "request" in "posts". Keys are those of the app's models (ServiceCatalog/
 * Service, UnitInfoResponse/UnitUser, PostsResponse/Post3, PostContainer/EventDetail, ApiResponse).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import static backend.Backend.now;
import static backend.Backend.obj;
import static backend.Backend.str;

class ServiceEndpoints {
    private final Backend b;

    ServiceEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/services", r -> {
            JsonArray out = b.where("service_categories", "comm_id", str(r.user, "community_id"));
            return obj("message", "success", "services", out);
        });
        b.on("GET", "v1/{id}/services", r -> {
            b.get("service_categories", r.param("id"));
            JsonArray out = b.where("service_items", "category_id", r.param("id"));
            return obj("message", "success", "services", out);
        });
        b.on("GET", "v1/unit", r -> {
            JsonObject unit = b.get("units", r.require("id"));
            JsonObject community = b.get("communities", str(unit, "community_id"));
            JsonObject info = obj("_id", str(unit, "_id"), "unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name"),
                    "member_id", str(r.user, "_id"), "latitude", str(community, "latitude"),
                    "longitude", str(community, "longitude"),
                    "warranty", unit.has("warranty") && unit.get("warranty").getAsBoolean());
            return obj("message", "success", "unit", info);
        });
        b.on("POST", "v1/request/v2", this::create);
        b.on("GET", "v1/me/requests/v2", this::mine);
        b.on("PUT", "v1/request/rate", r -> {
            JsonObject post = own(r);
            int rate = Integer.parseInt(r.require("rate"));
            if (rate < 1 || rate > 5) throw new Backend.HttpError(400, "rate must be 1 to 5");
            if ("open".equals(str(post, "status")) || "in progress".equals(str(post, "status")))
                throw new Backend.HttpError(400, "an open request can't be rated");
            post.addProperty("rate", rate);
            return obj("message", "success");
        });
        b.postViews.put("request", r -> {
            JsonObject post = b.get("posts", r.require("id"));
            JsonObject out = post.deepCopy();
            out.remove("audio");
            JsonArray comments = SocialEndpoints.comments(post);
            out.add("comments", comments);
            out.addProperty("comments_count", String.valueOf(comments.size()));
            return obj("comments_capacity", false, "post", out);
        });
        b.postDeletes.put("request", r -> cancel(own(r)));
        b.postStatuses.put("request", r -> {
            JsonObject post = own(r);
            String status = r.require("status");
            post.addProperty("status", status);
            post.addProperty("status_last_updated", now());
            return obj("message", "success");
        });
    }

    /** Cancels a request (a service order or a permission request) that is still open or in progress. */
    static Object cancel(JsonObject post) {
        String status = str(post, "status");
        if (!"open".equals(status) && !"in progress".equals(status))
            throw new Backend.HttpError(400, "only an open request can be cancelled");
        post.addProperty("status", "cancelled");
        post.addProperty("status_last_updated", now());
        return obj("message", "success");
    }

    /** A request post of the signed-in user, by the "id" of the call. */
    private JsonObject own(Backend.Req r) {
        JsonObject post = b.get("posts", r.require("id"));
        if (!"request".equals(str(post, "type"))) throw new Backend.HttpError(404, "not a service request");
        if (!str(r.user, "_id").equals(str(post.getAsJsonObject("author"), "user_id")))
            throw new Backend.HttpError(403, "not your request");
        return post;
    }

    private Object create(Backend.Req r) {
        JsonObject category = b.get("service_categories", r.require("category_id"));
        JsonObject unit = b.get("units", r.require("unit_id"));
        JsonArray items = JsonParser.parseString(r.require("items")).getAsJsonArray();
        if (items.size() == 0) throw new Backend.HttpError(400, "items are required");
        String id = Backend.newId();
        JsonArray images = new JsonArray();
        for (byte[] file : r.files.getOrDefault("image", java.util.Collections.emptyList()))
            images.add(obj("original", b.images.upload("uploads/" + id + "/" + images.size() + ".jpg", file), "size", file.length));
        double total = 0;
        for (JsonElement e : items) {
            try {
                total += Double.parseDouble(str(e.getAsJsonObject(), "price").replaceAll("[^0-9.]", ""))
                        * Double.parseDouble(str(e.getAsJsonObject(), "quantity"));
            } catch (RuntimeException ignored) {
                // a price that is no number (e.g. under warranty) adds nothing
            }
        }
        JsonObject vendor = category.has("vendor") && category.get("vendor").isJsonObject() ? category.getAsJsonObject("vendor") : null;
        JsonObject post = obj("_id", id, "type", "request", "p_type", "request",
                "community_id", str(r.user, "community_id"),
                "author", obj("user_id", str(r.user, "_id"), "name", str(r.user, "name"),
                        "member_type", str(r.user, "type"), "email", str(r.user, "email"),
                        "mobile", new String[]{r.param("contact_number")}),
                "title", r.param("title"), "description", r.param("description"),
                "category", r.param("category"), "category_id", str(category, "_id"),
                "category_name", str(category, "title"),
                "unit", obj("unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name")),
                "request_time", r.param("request_time"), "time_range", r.param("time_range"),
                "email", r.param("email"), "alternative_mobile_number", r.param("alternative_mobile_number"),
                "alternative_user_name", r.param("alternative_user_name"),
                "payment_method", r.param("payment_method"), "vendor_id", r.param("vendor_id"),
                "vendor_name", r.param("vendor_name"),
                "final_price", String.format(java.util.Locale.US, "%.2f", total),
                "status", "open", "status_last_updated", now(), "rate", 0, "_ts", now());
        post.add("items", items);
        post.add("images", images);
        post.add("mobile", post.getAsJsonObject("author").get("mobile"));
        if (vendor != null) post.add("vendor_images", vendor.get("images"));
        post.add("comments", new JsonArray());
        if (r.files.containsKey("audio")) post.addProperty("audio", "/uploads/" + id + "/voice.m4a");
        post.addProperty("audio_bytes", r.files.containsKey("audio") ? r.files.get("audio").get(0).length : 0);
        b.list("posts").add(post);
        return obj("message", "success", "advertising", new JsonArray());
    }

    /** status "open" (open or in progress) or "closed" (anything else); flag "scroll" pages after the id in "date". */
    private Object mine(Backend.Req r) {
        boolean open = "open".equals(r.param("status"));
        String after = "scroll".equals(r.param("flag")) ? r.param("date") : null;
        JsonArray out = new JsonArray();
        JsonArray posts = b.list("posts");
        boolean past = after == null;
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject p = posts.get(i).getAsJsonObject();
            if (!"request".equals(str(p, "type")) || !str(r.user, "_id").equals(str(p.getAsJsonObject("author"), "user_id")))
                continue;
            if (!past) {
                past = str(p, "_id").equals(after);
                continue;
            }
            String status = str(p, "status");
            if (open == ("open".equals(status) || "in progress".equals(status))) out.add(p);
        }
        return obj("posts", out, "max_capacity", "false");
    }

}
