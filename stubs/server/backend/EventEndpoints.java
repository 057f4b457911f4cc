/*
 * Part of the REST backend stand-in (see Backend.java): events, announcements and notifications (area D).
 *
 * An event is a post of type "event" in "posts", in the shape the app reads (models Post2, Event2): _id, public_id,
 * type, community_id, author {user_id, name, member_type, email, mobile}, title, description, start_date, end_date,
 * cost, location, images [ImageSet], going [user ids], maybe [user ids], reporters [user ids], comments (as area C
 * keeps them). Announcements live in "announcements" ({_id, comm_id, title, content, images}); each user's
 * notifications in "notifications" ({_id, user_id, sender {uid, name}, notification, action, post_id, comm_id,
 * comm_name, index, seen, n_type}).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.str;

class EventEndpoints {
    /** Events, announcements and notifications per page. */
    static final int PAGE = 10;
    private final Backend b;

    EventEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("POST", "v1/events/v2", this::events);
        b.on("POST", "v1/event", this::create);
        b.on("POST", "v1/event/join", this::join);
        b.postViews.put("event", this::view);
        b.postDeletes.put("event", this::delete);
        b.on("GET", "v1/announcements", this::announcements);
        b.on("GET", "v1/notifications/v2", this::notifications);
        b.on("PUT", "v1/notification/seen", r -> {
            JsonObject n = b.get("notifications", r.require("id"));
            if (!str(r.user, "_id").equals(str(n, "user_id"))) throw new Backend.HttpError(403, "not your notification");
            n.addProperty("seen", true);
            return obj("message", "success");
        });
        b.on("PUT", "v1/{user_id}/notification", r -> {
            JsonObject settings = r.user.getAsJsonObject("notification_settings");
            // body key (model2.UserProfile) -> stored key (model NotificationSettings)
            String[][] keys = {{"offers", "offers"}, {"messages", "messages"}, {"discussion", "discussion"},
                    {"recommendation", "recommendation"}, {"classified", "classified"},
                    {"going_event_flag", "my_going_event_reply"}, {"my_event_flag", "my_event_reply"}};
            for (String[] k : keys)
                if (r.param(k[0]) != null) settings.addProperty(k[1], Boolean.parseBoolean(r.param(k[0])));
            return obj("message", "success");
        });
    }

    /** The community's events, newest first; paramFlag "scroll" with postId asks for those after that event. */
    private Object events(Backend.Req r) {
        String me = str(r.user, "_id");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (!"event".equals(str(p, "type")) || !str(r.user, "community_id").equals(str(p, "community_id"))) continue;
            if ("going".equals(r.param("status")) && !array(p, "going").contains(r.user.get("_id"))) continue;
            all.add(p);
        }
        all.sort((x, y) -> str(y, "_id").compareTo(str(x, "_id")));
        int from = 0;
        if ("scroll".equals(r.param("paramFlag")))
            for (int i = 0; i < all.size(); i++) if (str(all.get(i), "_id").equals(r.param("postId"))) from = i + 1;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) out.add(render(all.get(i), me));
        return obj("events", out, "max_capacity", String.valueOf(from + PAGE < all.size()));
    }

    private JsonObject render(JsonObject event, String me) {
        JsonObject out = event.deepCopy();
        for (String key : new String[]{"going", "maybe", "reporters", "comments", "images"}) out.add(key, array(event, key).deepCopy());
        out.addProperty("user_status", array(event, "going").contains(new com.google.gson.JsonPrimitive(me)) ? "going" : "not");
        if (!out.has("public_id")) out.addProperty("public_id", str(event, "_id"));
        return out;
    }

    /** GET post/v2 (or post) for an event: the event with its comments. */
    private Object view(Backend.Req r) {
        JsonObject event = event(r.require("id"));
        return obj("post", render(event, str(r.user, "_id")), "comments_capacity", false);
    }

    /** PUT post: only the author deletes an event. */
    private Object delete(Backend.Req r) {
        JsonObject event = event(r.param("id") != null ? r.param("id") : r.require("postId"));
        if (!str(r.user, "_id").equals(str(event.getAsJsonObject("author"), "user_id")))
            throw new Backend.HttpError(403, "not your event");
        b.list("posts").remove(event);
        return obj("message", "success");
    }

    /** POST event: multipart title, description, start_date, end_date, cost, location and up to four images. */
    private Object create(Backend.Req r) {
        String description = r.require("description");
        String location = r.require("location");
        String start = r.require("start_date"), end = r.require("end_date");
        if (end.compareTo(start) <= 0) throw new Backend.HttpError(400, "the event must end after it starts");
        JsonArray images = new JsonArray();
        r.files.values().forEach(list -> list.forEach(f -> images.add(b.images.uploadPicture("upload-" + Backend.newId() + ".jpg", f))));
        if (images.size() > 4) throw new Backend.HttpError(400, "at most 4 images");
        String id = Backend.newId();
        JsonObject user = r.user;
        JsonObject event = obj("_id", id, "public_id", id, "type", "event", "community_id", str(user, "community_id"),
                "author", SocialEndpoints.author(user),
                "title", r.require("title"), "description", description, "start_date", start, "end_date", end,
                "cost", r.param("cost") == null ? "" : r.param("cost"), "location", location, "images", images,
                "going", new JsonArray(), "maybe", new JsonArray(), "reporters", new JsonArray(),
                "likes", new JsonArray(), "comments", new JsonArray());
        b.list("posts").add(event);
        return obj("message", "success", "_id", id);
    }

    /** POST event/join: status is the user's state before the tap; "going" leaves, anything else joins. */
    private Object join(Backend.Req r) {
        JsonObject event = event(r.require("id"));
        JsonArray going = array(event, "going");
        JsonElement me = r.user.get("_id");
        boolean leave = "going".equals(r.param("status"));
        if (leave) going.remove(me);
        else if (!going.contains(me)) going.add(me);
        return obj("message", "success", "going_count", going.size(), "current_status", leave ? "not" : "going");
    }

    /** Announcements of the signed-in community, newest first: flag "0" the first page, "scroll" those older than
     *  date (an announcement id), "refresh" those newer than it. */
    private Object announcements(Backend.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("announcements"))
            if (str(r.user, "community_id").equals(str(e.getAsJsonObject(), "comm_id"))) all.add(e.getAsJsonObject());
        all.sort((x, y) -> str(y, "_id").compareTo(str(x, "_id")));
        String flag = r.param("flag"), cursor = r.param("date");
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject a : all) {
            if ("scroll".equals(flag) && str(a, "_id").compareTo(cursor) >= 0) continue;
            if ("refresh".equals(flag) && str(a, "_id").compareTo(cursor) <= 0) continue;
            picked.add(a);
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(PAGE, picked.size()); i++) out.add(picked.get(i));
        return obj("message", "success", "max_capacity", String.valueOf(picked.size() > PAGE), "announcements", out);
    }

    /** The signed-in user's notifications in all communities, newest first, from the skip in page. */
    private Object notifications(Backend.Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : b.list("notifications"))
            if (str(r.user, "_id").equals(str(e.getAsJsonObject(), "user_id"))) all.add(e.getAsJsonObject());
        all.sort((x, y) -> str(y, "_id").compareTo(str(x, "_id")));
        int skip = Integer.parseInt(r.require("page"));
        JsonArray out = new JsonArray();
        for (int i = skip; i < Math.min(all.size(), skip + PAGE); i++) out.add(obj("notification", all.get(i)));
        return obj("message", "success", "max_capacity", skip + PAGE >= all.size(),
                "not_id", all.isEmpty() ? "" : str(all.get(0), "_id"), "notifications", out);
    }

    private JsonObject event(String id) {
        JsonObject event = b.find("posts", "_id", id);
        if (event == null) event = b.find("posts", "public_id", id);
        if (event == null || !"event".equals(str(event, "type"))) throw new Backend.HttpError(404, "no such event");
        return event;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }
}
