/*
 * Part of the REST backend stand-in (see Backend.java): issues (area F). Issue categories ("issue_categories")
 * and the areas an issue can be placed in ("issue_areas") come from the seed, per community ("comm_id"). A
 * reported issue (POST issue) is a post of type "issue" in "posts", with "public" true when the reporter made it
 * public (the timeline and the public list show only those). Keys are those of the app's models (ServiceCatalog/
 * Service, AreasResponse/Area/PropertyInfo, PostsResponse/Post3, IssuesResponse, PostContainer/EventDetail).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import static backend.Backend.now;
import static backend.Backend.obj;
import static backend.Backend.str;

class IssueEndpoints {
    /** Issues per page of "my issues" and of the public list. */
    static final int PAGE = 10;
    private final Backend b;
    private final SocialEndpoints social;

    IssueEndpoints(Backend b) {
        this.b = b;
        this.social = new SocialEndpoints(b);
    }

    void register() {
        b.on("GET", "v1/issue/categories", r -> obj("message", "success", "categories", ofCommunity(r, "issue_categories")));
        b.on("GET", "v1/properties", r -> {
            JsonObject out = obj("message", "success", "areas", ofCommunity(r, "issue_areas"));
            out.add("properties", new AccountEndpoints(b).properties(r.user));
            return out;
        });
        b.on("POST", "v1/issue", this::create);
        b.on("GET", "v1/me/issues/v2", r -> {
            String status = r.param("status");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : issues(r))
                if (isMine(r, p) && (status == null || "all".equals(status) || status.equals(str(p, "status")))) mine.add(p);
            return page(r, mine, "posts");
        });
        b.on("GET", "v1/issues/v2", r -> {
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject p : issues(r)) if (isPublic(p)) open.add(p);
            return page(r, open, "issues");
        });
        b.postViews.put("issue", r -> {
            JsonObject post = b.get("posts", r.require("id"));
            if (!isMine(r, post) && !isPublic(post)) throw new Backend.HttpError(403, "a private issue of someone else");
            return obj("post", social.render(post, str(r.user, "_id"), SocialEndpoints.COMMENT_PAGE),
                    "comments_capacity", SocialEndpoints.comments(post).size() > SocialEndpoints.COMMENT_PAGE);
        });
        b.postDeletes.put("issue", r -> {
            JsonObject post = own(r);
            if (!"open".equals(str(post, "status"))) throw new Backend.HttpError(400, "only an open issue can be cancelled");
            post.addProperty("status", "cancelled");
            post.addProperty("status_last_updated", now());
            return obj("message", "success");
        });
        b.postStatuses.put("issue", r -> {
            JsonObject post = own(r);
            if (!"open".equals(r.require("status"))) throw new Backend.HttpError(400, "an issue can only be reopened");
            if (!"closed".equals(str(post, "status"))) throw new Backend.HttpError(400, "only a closed issue can be reopened");
            JsonObject community = b.get("communities", str(post, "community_id"));
            long limit = community.has("reOpenLimit") ? community.get("reOpenLimit").getAsLong() : 0;
            if (parse(str(post, "status_last_updated")) + limit * 86400000L < System.currentTimeMillis())
                throw new Backend.HttpError(400, "the reopen limit has passed");
            post.addProperty("status", "open");
            post.addProperty("status_last_updated", now());
            return obj("message", "success");
        });
    }

    /** The records of a seed collection that belong to the signed-in community. */
    private JsonArray ofCommunity(Backend.Req r, String collection) {
        JsonArray out = b.where(collection, "comm_id", str(r.user, "community_id"));
        return out;
    }

    /** POST issue: multipart title, description, category, type (public/private), unit, location and up to four images. */
    private Object create(Backend.Req r) {
        JsonObject unit = b.get("units", r.require("unit_id"));
        boolean hasUnit = false;
        for (JsonElement e : r.user.getAsJsonArray("units"))
            hasUnit |= str(unit, "_id").equals(str(e.getAsJsonObject(), "unit_id"));
        if (!hasUnit) throw new Backend.HttpError(403, "not your unit");
        String description = r.param("description") == null ? "" : r.param("description");
        String id = Backend.newId();
        JsonArray images = new JsonArray();
        r.files.values().forEach(list -> list.forEach(f -> images.add(b.images.uploadPicture("issues/" + id + "-" + images.size() + ".jpg", f))));
        if (description.trim().isEmpty() && images.size() == 0) throw new Backend.HttpError(400, "description is required");
        if (images.size() > 4) throw new Backend.HttpError(400, "at most 4 images");
        String location = r.require("location");
        boolean current = "true".equals(r.param("location_flag"));
        JsonObject post = obj("_id", id, "public_id", id, "type", "issue", "p_type", "issue",
                "community_id", str(r.user, "community_id"), "author", SocialEndpoints.author(r.user),
                "title", r.param("title"), "description", description, "category", r.param("category"),
                "category_name", r.param("category"), "public", "public".equals(r.param("type")),
                "unit", obj("unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name")),
                "location", location, "location_flag", current,
                "latitude", current ? Double.parseDouble(r.require("latitude")) : 0,
                "longitude", current ? Double.parseDouble(r.require("longitude")) : 0,
                "status", "open", "status_last_updated", now(), "_ts", now());
        post.add("images", images);
        post.add("likes", new JsonArray());
        post.add("comments", new JsonArray());
        post.add("reporters", new JsonArray());
        b.list("posts").add(post);
        return obj("message", "success");
    }

    /** The signed-in community's issues, newest first. */
    private List<JsonObject> issues(Backend.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if ("issue".equals(str(p, "type")) && str(r.user, "community_id").equals(str(p, "community_id"))) out.add(p);
        }
        out.sort((x, y) -> str(y, "_id").compareTo(str(x, "_id")));
        return out;
    }

    /** One page: flag "scroll" with date = the last issue's id asks for the page after it. */
    private JsonObject page(Backend.Req r, List<JsonObject> all, String key) {
        int from = 0;
        if ("scroll".equals(r.param("flag")) && r.param("date") != null)
            for (int i = 0; i < all.size(); i++) if (str(all.get(i), "_id").equals(r.param("date"))) from = i + 1;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) out.add(social.render(all.get(i), str(r.user, "_id"), -1));
        return obj(key, out, "max_capacity", String.valueOf(from + PAGE < all.size()));
    }

    private boolean isMine(Backend.Req r, JsonObject post) {
        return str(r.user, "_id").equals(str(post.getAsJsonObject("author"), "user_id"));
    }

    private static boolean isPublic(JsonObject post) {
        return post.has("public") && post.get("public").getAsBoolean();
    }

    /** An issue of the signed-in user, by the "id" of the call. */
    private JsonObject own(Backend.Req r) {
        JsonObject post = b.get("posts", r.require("id"));
        if (!"issue".equals(str(post, "type"))) throw new Backend.HttpError(404, "not an issue");
        if (!isMine(r, post)) throw new Backend.HttpError(403, "not your issue");
        return post;
    }

    private static long parse(String date) {
        try {
            return Backend.isoFormat().parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
