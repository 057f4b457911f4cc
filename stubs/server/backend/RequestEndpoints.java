/*
 * Part of the REST backend stand-in (see Backend.java): requests and permissions (area H).
 *
 * Categories ("permission_categories", per community) and the permissions under them ("permissions", by
 * category_id) come from the seed, in the shape of the app's ServiceItem (type "request", "schedule" or
 * "security"; code; terms; attatch_doc; schedule). A submitted request (POST request/permission) is a post of
 * kind "request_permission" in "posts": its "type" is that kind, so that post/v2, PUT post and the generic
 * comment calls find it, and the permission's own type is kept in "permission_type". The app reads a request
 * (models Post3 and EventDetail) with "type" = the permission's type and "p_type" = "request_permission", so
 * that is how the list and the details answer. A cancel marks the request "cancelled".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import static backend.Backend.now;
import static backend.Backend.obj;
import static backend.Backend.str;

class RequestEndpoints {
    static final String KIND = "request_permission";
    /** Requests per page of "my requests", and comments in the first page of the details. */
    static final int PAGE = 10, COMMENT_PAGE = 10;

    private final Backend b;

    RequestEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/category/reqpermission", r -> {
            JsonArray out = b.where("permission_categories", "comm_id", str(r.user, "community_id"));
            return obj("message", "success", "data", out);
        });
        b.on("GET", "v1/permissions", r -> {
            b.get("permission_categories", r.require("id"));
            JsonArray out = b.where("permissions", "category_id", r.param("id"));
            return obj("message", "success", "permissions", out);
        });
        b.on("POST", "v1/request/permission", this::create);
        b.on("GET", "v1/me/requests/permission", this::mine);
        b.postViews.put(KIND, r -> {
            JsonObject post = b.get("posts", r.require("id"));
            if (!KIND.equals(str(post, "type"))) throw new Backend.HttpError(404, "not a request or permission");
            JsonObject out = view(post);
            JsonArray comments = SocialEndpoints.comments(post);
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(COMMENT_PAGE, comments.size()); i++) first.add(comments.get(i));
            out.add("comments", first);
            out.addProperty("comments_count", String.valueOf(first.size()));
            return obj("comments_capacity", comments.size() > COMMENT_PAGE, "post", out);
        });
        b.postDeletes.put(KIND, r -> ServiceEndpoints.cancel(own(r)));
    }

    /** A request of the signed-in user, by the "id" of the call. */
    private JsonObject own(Backend.Req r) {
        JsonObject post = b.get("posts", r.require("id"));
        if (!KIND.equals(str(post, "type"))) throw new Backend.HttpError(404, "not a request or permission");
        if (!str(r.user, "_id").equals(str(post.getAsJsonObject("author"), "user_id")))
            throw new Backend.HttpError(403, "not your request");
        return post;
    }

    /** The request as the app reads it: "type" is the permission's type. */
    private static JsonObject view(JsonObject post) {
        JsonObject out = post.deepCopy();
        out.addProperty("type", str(post, "permission_type"));
        out.remove("permission_type");
        out.remove("audio_bytes");
        if (!out.has("items")) out.add("items", new JsonArray());
        return out;
    }

    /** Multipart: title, type, description, category, category_id, unit_name, unit_id, request_time, time_range,
     * contact_number, email, start_date, end_date, code; files: images (any part name) and "audio". */
    private Object create(Backend.Req r) {
        JsonObject category = b.get("permission_categories", r.require("category_id"));
        if (!str(r.user, "community_id").equals(str(category, "comm_id")))
            throw new Backend.HttpError(403, "not a category of your community");
        JsonObject permission = null;
        for (JsonElement e : b.list("permissions")) {
            JsonObject p = e.getAsJsonObject();
            if (str(category, "_id").equals(str(p, "category_id")) && r.require("code").equals(str(p, "code"))) permission = p;
        }
        if (permission == null) throw new Backend.HttpError(404, "no such permission in the category");
        JsonObject unit = b.get("units", r.require("unit_id"));
        if (!r.user.has("units") || !r.user.get("units").toString().contains("\"" + str(unit, "_id") + "\""))
            throw new Backend.HttpError(403, "not your unit");
        String type = str(permission, "type");
        String start = blankToNull(r.param("start_date")), end = blankToNull(r.param("end_date"));
        if ("security".equals(type) && (start == null || end == null))
            throw new Backend.HttpError(400, "start_date and end_date are required");
        if ("schedule".equals(type) && blankToNull(r.param("request_time")) == null)
            throw new Backend.HttpError(400, "request_time is required");
        String id = Backend.newId();
        JsonArray images = new JsonArray();
        int audioBytes = -1;
        for (java.util.Map.Entry<String, List<byte[]>> part : r.files.entrySet()) {
            for (byte[] file : part.getValue()) {
                if ("audio".equals(part.getKey())) {
                    audioBytes = file.length;
                    continue;
                }
                images.add(b.images.uploadPicture("uploads/" + id + "/" + images.size() + ".jpg", file));
            }
        }
        JsonObject post = obj("_id", id, "public_id", id, "type", KIND, "p_type", KIND, "permission_type", type,
                "community_id", str(r.user, "community_id"), "author", SocialEndpoints.author(r.user),
                "title", str(permission, "title"), "description", r.param("description"), "code", str(permission, "code"),
                "category", str(category, "title"), "category_id", str(category, "_id"),
                "category_name", str(category, "title"),
                "unit", obj("unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name")),
                "request_time", blankToNull(r.param("request_time")), "time_range", blankToNull(r.param("time_range")),
                "start_date", start, "end_date", end, "email", r.param("email"),
                "mobile", Collections.singletonList(r.param("contact_number")),
                "status", "open", "status_last_updated", now(), "rate", 0, "_ts", now(),
                "images", images, "comments", new JsonArray());
        if (audioBytes >= 0) {
            post.addProperty("audio", "/uploads/" + id + "/voice.m4a");
            post.addProperty("audio_bytes", audioBytes);
        }
        b.list("posts").add(post);
        return obj("message", "success", "advertising", new JsonArray());
    }

    /** status "open" (open or in progress) or "closed" (anything else), newest first; flag "scroll" pages after
     * the id in "date". */
    private Object mine(Backend.Req r) {
        boolean open = "open".equals(r.param("status"));
        String after = "scroll".equals(r.param("flag")) ? r.param("date") : null;
        JsonArray all = new JsonArray();
        JsonArray posts = b.list("posts");
        for (int i = posts.size() - 1; i >= 0; i--) {
            JsonObject p = posts.get(i).getAsJsonObject();
            if (!KIND.equals(str(p, "type")) || !str(r.user, "_id").equals(str(p.getAsJsonObject("author"), "user_id")))
                continue;
            String status = str(p, "status");
            if (open == ("open".equals(status) || "in progress".equals(status))) all.add(view(p));
        }
        int from = 0;
        if (after != null)
            for (int i = 0; i < all.size(); i++) if (after.equals(str(all.get(i).getAsJsonObject(), "_id"))) from = i + 1;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) out.add(all.get(i));
        return obj("posts", out, "max_capacity", String.valueOf(from + PAGE < all.size()));
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

}
