/*
 * Part of the REST backend stand-in (see Backend.java): timeline and social (area C): feed, discussions, posts, likes, comments, reports.
 *
 * A post in "posts" is stored in the shape the app reads (model EventDetail): _id, type, community_id, author
 * {user_id, name, member_type, email, mobile}, title, description, cost, images [ImageSet], likes [{_id, name,
 * member_type, user_id, user_email}], comments [{_id, index, user_id, user_name, member_type, user_email, comment,
 * images}], reporters [user ids]. Other areas' posts may leave likes/comments out; they are added when needed.
 * Ads live in "advertising" (model Advertisement).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.str;

class SocialEndpoints {
    /** Posts per feed page and comments per comment page. */
    static final int PAGE = 10, COMMENT_PAGE = 10;
    static final List<String> DISCUSSION_TYPES = Arrays.asList("discussion", "recommendation", "classified");
    /** Kinds that the timeline shows (issues only when public). */
    static final List<String> FEED_TYPES = Arrays.asList("discussion", "recommendation", "classified", "event", "issue");

    private final Backend b;

    SocialEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/posts/v2", r -> feed(r, FEED_TYPES));
        b.on("GET", "v1/posts", r -> feed(r, FEED_TYPES));
        b.on("GET", "v1/discussion/v2", r -> {
            String type = r.param("type");
            JsonObject page = feed(r, type == null || "all_discussions".equals(type) ? DISCUSSION_TYPES : Arrays.asList(type));
            return obj("max_capacity", str(page, "max_capacity"), "discussion", page.get("posts"));
        });
        b.on("POST", "v1/discussion", this::create);
        for (String type : DISCUSSION_TYPES) {
            b.postViews.put(type, this::view);
            b.postDeletes.put(type, this::delete);
        }
        b.on("GET", "v1/load/comments", r -> {
            JsonObject post = postOf(r.require("id"));
            // flag "old": the comments before index, nearest first (the app puts each one on top);
            // otherwise ("new") the comments after index, in order.
            int at = r.param("index") == null ? -1 : Integer.parseInt(r.param("index"));
            boolean old = "old".equals(r.param("flag"));
            List<JsonElement> matching = new ArrayList<>();
            for (JsonElement e : comments(post)) {
                int index = e.getAsJsonObject().get("index").getAsInt();
                if (old ? index < at : index > at) matching.add(e);
            }
            if (old) java.util.Collections.reverse(matching);
            JsonArray out = new JsonArray();
            for (int i = 0; i < Math.min(COMMENT_PAGE, matching.size()); i++) out.add(matching.get(i));
            return obj("comments", out, "comments_capacity", matching.size() > COMMENT_PAGE);
        });
        b.on("POST", "v1/like", r -> {
            JsonObject post = postOf(r.require("post_id"));
            JsonArray likes = likes(post);
            JsonElement mine = find(likes, "user_id", str(r.user, "_id"));
            // "liked" is the state before the tap: true takes the like back, false adds it.
            if ("true".equals(r.param("liked"))) {
                if (mine != null) likes.remove(mine);
            } else if (mine == null) {
                likes.add(obj("_id", Backend.newId(), "name", str(r.user, "name"), "member_type", "member",
                        "user_id", str(r.user, "_id"), "user_email", str(r.user, "email")));
            }
            return obj("message", "success");
        });
        b.on("POST", "v1/comment", r -> {
            JsonObject post = postOf(r.require("id"));
            addComment(post, r, r.require("comment"), null);
            return obj("message", "success");
        });
        b.on("POST", "v1/comment/img", r -> {
            JsonObject post = postOf(r.require("id"));
            List<byte[]> files = new ArrayList<>();
            r.files.values().forEach(files::addAll);
            if (files.isEmpty()) throw new Backend.HttpError(400, "an image is required");
            for (byte[] file : files) addComment(post, r, "", image(file));
            return obj("message", "success");
        });
        b.on("PUT", "v1/comment", r -> {
            JsonObject comment = myComment(r);
            comment.addProperty("comment", r.require("comment"));
            return obj("message", "success");
        });
        b.on("DELETE", "v1/comment", r -> {
            JsonObject comment = myComment(r);
            comments(postOf(r.require("id"))).remove(comment);
            return obj("message", "success");
        });
        b.on("PUT", "v1/report", r -> {
            JsonObject post = postOf(r.require("post_id"));
            JsonArray reporters = post.has("reporters") && post.get("reporters").isJsonArray()
                    ? post.getAsJsonArray("reporters") : new JsonArray();
            post.add("reporters", reporters);
            if (!reporters.contains(r.user.get("_id"))) reporters.add(str(r.user, "_id"));
            return obj("message", "success");
        });
    }

    /**
     * One page of the signed-in community's posts of the given kinds, newest first, leaving out the ones the user
     * reported. flag "scroll" with date = the last post id asks for the page after that post.
     */
    private JsonObject feed(Backend.Req r, List<String> types) {
        String me = str(r.user, "_id");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (!types.contains(str(p, "type"))) continue;
            if (p.has("community_id") && !str(r.user, "community_id").equals(str(p, "community_id"))) continue;
            if ("issue".equals(str(p, "type")) && !isTrue(p, "public")) continue;
            if (p.has("reporters") && p.get("reporters").toString().contains("\"" + me + "\"")) continue;
            all.add(p);
        }
        all.sort((x, y) -> str(y, "_id").compareTo(str(x, "_id")));
        int from = 0;
        if ("scroll".equals(r.param("flag")) && r.param("date") != null) {
            for (int i = 0; i < all.size(); i++) if (str(all.get(i), "_id").equals(r.param("date"))) from = i + 1;
        }
        JsonArray posts = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) posts.add(render(all.get(i), me, -1));
        return obj("max_capacity", String.valueOf(from + PAGE < all.size()), "posts", posts,
                "advertising", b.list("advertising"));
    }

    private static boolean isTrue(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals("true");
    }

    /** The post as the app reads it for this user; with commentLimit >= 0 only that many latest comments. */
    JsonObject render(JsonObject post, String me, int commentLimit) {
        JsonObject out = post.deepCopy();
        JsonArray comments = comments(post);
        out.addProperty("comments_count", String.valueOf(comments.size()));
        out.add("likes", likes(post).deepCopy());
        // For an event, "liked" is the user's going state.
        out.addProperty("liked", post.has("going") && post.get("going").isJsonArray()
                ? post.getAsJsonArray("going").contains(new com.google.gson.JsonPrimitive(me))
                : find(likes(post), "user_id", me) != null);
        if (!out.has("public_id")) out.addProperty("public_id", str(post, "_id"));
        if (!out.has("images")) out.add("images", new JsonArray());
        if (!out.has("description")) out.addProperty("description", "");
        if (commentLimit >= 0) {
            JsonArray first = new JsonArray();
            for (int i = Math.max(0, comments.size() - commentLimit); i < comments.size(); i++) first.add(comments.get(i));
            out.add("comments", first);
        } else {
            out.add("comments", comments.deepCopy());
        }
        return out;
    }

    /** GET post/v2 for a discussion kind: the post with its latest page of comments; comments_capacity: older ones exist. */
    private Object view(Backend.Req r) {
        JsonObject post = postOf(r.require("id"));
        return obj("post", render(post, str(r.user, "_id"), COMMENT_PAGE),
                "comments_capacity", comments(post).size() > COMMENT_PAGE);
    }

    /** PUT post: only the author deletes a post. */
    private Object delete(Backend.Req r) {
        JsonObject post = postOf(r.require("id"));
        if (!str(r.user, "_id").equals(str(post.getAsJsonObject("author"), "user_id")))
            throw new Backend.HttpError(403, "not your post");
        b.list("posts").remove(post);
        return obj("message", "success");
    }

    /** POST discussion: multipart title, description, type, cost and up to four images. */
    private Object create(Backend.Req r) {
        String type = r.param("type") == null ? "discussion" : r.param("type");
        if (!DISCUSSION_TYPES.contains(type)) throw new Backend.HttpError(400, "unknown type " + type);
        String description = r.param("description") == null ? "" : r.param("description");
        JsonArray images = new JsonArray();
        r.files.values().forEach(list -> list.forEach(f -> images.add(image(f))));
        if (description.trim().isEmpty() && images.size() == 0) throw new Backend.HttpError(400, "description is required");
        if (images.size() > 4) throw new Backend.HttpError(400, "at most 4 images");
        String id = Backend.newId();
        JsonObject post = obj("_id", id, "public_id", id, "type", type, "community_id", str(r.user, "community_id"),
                "author", author(r.user), "title", r.param("title") == null ? "" : r.param("title"),
                "description", description, "cost", r.param("cost"), "images", images,
                "likes", new JsonArray(), "comments", new JsonArray(), "reporters", new JsonArray());
        b.list("posts").add(post);
        return obj("message", "success", "_id", str(post, "_id"));
    }

    static JsonObject author(JsonObject user) {
        return obj("user_id", str(user, "_id"), "name", str(user, "name"), "member_type", "member",
                "email", str(user, "email"), "mobile", new String[]{str(user, "mobile")});
    }

    /** An uploaded picture, served back as uploaded under its name. */
    private JsonObject image(byte[] bytes) {
        return b.images.uploadPicture("upload-" + Backend.newId() + ".jpg", bytes);
    }

    private void addComment(JsonObject post, Backend.Req r, String text, JsonObject image) {
        JsonArray comments = comments(post);
        int index = 0;
        for (JsonElement e : comments) index = Math.max(index, e.getAsJsonObject().get("index").getAsInt() + 1);
        comments.add(obj("_id", Backend.newId(), "index", index, "user_id", str(r.user, "_id"),
                "user_name", str(r.user, "name"), "member_type", "member", "user_email", str(r.user, "email"),
                "comment", text, "images", image));
    }

    /** A post by its _id or its public_id (the app sends either). */
    JsonObject postOf(String id) {
        JsonObject post = b.find("posts", "_id", id);
        if (post == null) post = b.find("posts", "public_id", id);
        if (post == null) throw new Backend.HttpError(404, "no such post");
        return post;
    }

    /** The comment at the body's index on the post of the body's id, if the signed-in user wrote it. */
    private JsonObject myComment(Backend.Req r) {
        JsonObject post = postOf(r.require("id"));
        JsonElement c = find(comments(post), "index", r.require("index"));
        if (c == null) throw new Backend.HttpError(404, "no such comment");
        if (!str(r.user, "_id").equals(str(c.getAsJsonObject(), "user_id"))) throw new Backend.HttpError(403, "not your comment");
        return c.getAsJsonObject();
    }

    static JsonArray comments(JsonObject post) {
        if (!post.has("comments") || !post.get("comments").isJsonArray()) post.add("comments", new JsonArray());
        return post.getAsJsonArray("comments");
    }

    static JsonArray likes(JsonObject post) {
        if (!post.has("likes") || !post.get("likes").isJsonArray()) post.add("likes", new JsonArray());
        return post.getAsJsonArray("likes");
    }

    private static JsonElement find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return e;
        }
        return null;
    }
}
