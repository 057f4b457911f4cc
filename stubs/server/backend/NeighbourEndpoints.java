/*
 * Part of the REST backend stand-in (see Backend.java): neighbours and messaging (area M).
 * Neighbours are the active members of the caller's community. "blocks" holds who blocked whom;
 * "threads" holds the private conversations: {_id, members: [user ids], seen_by: [user ids],
 * messages: [{_id, user_id, text, date, index}]}. Response keys are those of NeighborsResponse
 * (UserProfile2), MemberListResponse (MemberProfile), MessageThreadsResponse (MessageThread),
 * ChatThreadResponse (ChatMessage, ReceiverItem) and ApiResponse (thread_id).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;


import static backend.Backend.obj;
import static backend.Backend.str;

class NeighbourEndpoints {
    /** Messages per page of a thread; older ones come with flag=old. */
    static final int PAGE = 20;

    private final Backend b;

    NeighbourEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/neighbors", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : neighbours(r.user, "")) {
                JsonObject unit = defaultUnit(u, str(r.user, "community_id"));
                out.add(obj("user_id", str(u, "_id"), "member_id", str(u, "_id"), "firstname", str(u, "firstname"),
                        "lastname", str(u, "lastname"), "images", u.get("images"), "type", "member",
                        "default_property", unit));
            }
            return obj("message", "success", "neighbors", out);
        });
        // Search by name; flag is the page number (from 0).
        b.on("GET", "v1/members", r -> {
            java.util.List<JsonObject> found = neighbours(r.user, r.param("name") == null ? "" : r.param("name"));
            int page = r.param("flag") == null || r.param("flag").isEmpty() ? 0 : Integer.parseInt(r.param("flag"));
            JsonArray out = new JsonArray();
            for (int i = page * PAGE; i < Math.min(found.size(), (page + 1) * PAGE); i++) {
                JsonObject u = found.get(i);
                out.add(obj("_id", str(u, "_id"), "member_id", str(u, "_id"), "type", "member",
                        "firstname", str(u, "firstname"), "lastname", str(u, "lastname"), "images", u.get("images"),
                        "properties", obj("default_property", defaultUnit(u, str(r.user, "community_id")))));
            }
            return obj("message", "success", "members", out,
                    "max_capacity", String.valueOf(found.size() > (page + 1) * PAGE));
        });
        b.on("PUT", "v1/{id}/block", r -> {
            String member = str(b.get("users", r.param("id")), "_id");
            JsonObject block = blockOf(str(r.user, "_id"), member);
            if ("block".equals(r.param("flag")) || "mute".equals(r.param("flag"))) {
                if (block == null) b.list("blocks").add(obj("user_id", str(r.user, "_id"), "member_id", member));
            } else if (block != null) {
                b.list("blocks").remove(block);
            }
            return obj("message", "success");
        });
        b.on("POST", "v1/search/thread", r -> {
            JsonObject thread = threadBetween(str(r.user, "_id"), r.require("member_id"));
            return obj("message", "success", "thread_id", thread == null ? "0" : str(thread, "_id"));
        });
        b.on("GET", "v1/messages", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("threads")) {
                JsonObject t = e.getAsJsonObject();
                if (!has(t.getAsJsonArray("members"), str(r.user, "_id"))) continue;
                JsonArray messages = t.getAsJsonArray("messages");
                JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
                out.add(obj("msg_id", str(t, "_id"), "seen", has(t.getAsJsonArray("seen_by"), str(r.user, "_id")),
                        "last_msg", obj("text", str(last, "text"), "ts", str(last, "_id")),
                        "members", members(t, str(r.user, "_id"))));
            }
            return obj("message", "success", "threads", out);
        });
        // The thread of that id, or the caller's thread with the member of that id.
        b.on("GET", "v1/{id}/thread", r -> {
            JsonObject t = b.find("threads", "_id", r.param("id"));
            if (t == null) t = threadBetween(str(r.user, "_id"), r.param("id"));
            if (t == null) throw new Backend.HttpError(404, "no thread");
            JsonObject t2 = member(t, r);
            if (!has(t2.getAsJsonArray("seen_by"), str(r.user, "_id"))) t2.getAsJsonArray("seen_by").add(str(r.user, "_id"));
            JsonArray messages = t2.getAsJsonArray("messages");
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, messages.size() - PAGE); i < messages.size(); i++) page.add(message(messages.get(i)));
            return obj("message", "success", "thread", page, "members", members(t2, null),
                    "max_capacity", String.valueOf(messages.size() > PAGE));
        });
        // flag=new: the messages after index, oldest first; flag=old: a page before index, newest first.
        b.on("GET", "v1/new/message", r -> {
            JsonObject t = member(b.get("threads", r.require("id")), r);
            int index = Integer.parseInt(r.require("index"));
            JsonArray messages = t.getAsJsonArray("messages");
            JsonArray out = new JsonArray();
            boolean more = false;
            if ("old".equals(r.param("flag"))) {
                for (int i = Math.min(index, messages.size()) - 1; i >= 0; i--) {
                    if (out.size() == PAGE) {
                        more = true;
                        break;
                    }
                    out.add(message(messages.get(i)));
                }
            } else {
                for (int i = index + 1; i < messages.size(); i++) out.add(message(messages.get(i)));
            }
            return obj("message", "success", "messages", out, "max_capacity", String.valueOf(more));
        });
        // Writes into the thread of that id, or the caller's thread with member_id (made on the first message).
        b.on("POST", "v1/message", r -> {
            String text = r.require("text");
            String me = str(r.user, "_id");
            JsonObject t = r.param("id") == null || r.param("id").isEmpty() ? null : b.find("threads", "_id", r.param("id"));
            if (t == null) {
                String member = str(b.get("users", r.require("member_id")), "_id");
                t = threadBetween(me, member);
                if (t == null) {
                    JsonArray ids = new JsonArray();
                    ids.add(me);
                    ids.add(member);
                    t = obj("_id", Backend.newId(), "members", ids, "seen_by", new JsonArray(), "messages", new JsonArray());
                    b.list("threads").add(t);
                }
            }
            member(t, r);
            for (JsonElement id : t.getAsJsonArray("members"))
                if (!id.getAsString().equals(me) && (blockOf(me, id.getAsString()) != null || blockOf(id.getAsString(), me) != null))
                    throw new Backend.HttpError(403, "blocked");
            JsonArray messages = t.getAsJsonArray("messages");
            messages.add(obj("_id", Backend.newId(), "user_id", me, "text", text, "date", Backend.now(),
                    "index", messages.size()));
            JsonArray seen = new JsonArray();
            seen.add(me);
            t.add("seen_by", seen);
            return obj("message", "success", "thread_id", str(t, "_id"));
        });
    }

    /** The thread, if the caller is one of its members. */
    private JsonObject member(JsonObject t, Backend.Req r) {
        if (!has(t.getAsJsonArray("members"), str(r.user, "_id"))) throw new Backend.HttpError(403, "not in this thread");
        return t;
    }

    /** Active members of the user's community, but the user, whose name contains the text. */
    private java.util.List<JsonObject> neighbours(JsonObject me, String text) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        String community = str(me, "community_id");
        for (JsonElement e : b.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "_id").equals(str(me, "_id")) || !"active".equals(str(u, "status"))) continue;
            boolean in = false;
            for (JsonElement m : u.getAsJsonArray("memberships"))
                if (community.equals(str(m.getAsJsonObject(), "community_id"))) in = true;
            if (in && (str(u, "firstname") + " " + str(u, "lastname")).toLowerCase().contains(text.toLowerCase())) out.add(u);
        }
        return out;
    }

    /** The user's first active unit in the community (Unit keys). */
    private JsonObject defaultUnit(JsonObject user, String community) {
        for (JsonElement e : user.getAsJsonArray("units")) {
            JsonObject link = e.getAsJsonObject();
            JsonObject unit = b.find("units", "_id", str(link, "unit_id"));
            if (unit != null && community.equals(str(unit, "community_id")) && "active".equals(str(link, "status")))
                return obj("unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name"), "status", "active");
        }
        return obj("unit_id", "", "unit_name", "");
    }

    private JsonObject blockOf(String user, String member) {
        for (JsonElement e : b.list("blocks"))
            if (user.equals(str(e.getAsJsonObject(), "user_id")) && member.equals(str(e.getAsJsonObject(), "member_id")))
                return e.getAsJsonObject();
        return null;
    }

    private JsonObject threadBetween(String a, String c) {
        for (JsonElement e : b.list("threads")) {
            JsonArray ids = e.getAsJsonObject().getAsJsonArray("members");
            if (ids.size() == 2 && has(ids, a) && has(ids, c)) return e.getAsJsonObject();
        }
        return null;
    }

    /** ReceiverItems of the thread's members, leaving out the one given. */
    private JsonArray members(JsonObject t, String except) {
        JsonArray out = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("members")) {
            if (id.getAsString().equals(except)) continue;
            JsonObject u = b.get("users", id.getAsString());
            out.add(obj("user_id", str(u, "_id"), "name", str(u, "name"), "type", "member"));
        }
        return out;
    }

    /** A stored message as a ChatMessage. */
    private JsonObject message(JsonElement e) {
        JsonObject m = e.getAsJsonObject();
        JsonObject u = b.get("users", str(m, "user_id"));
        return obj("_id", str(m, "_id"), "user_id", str(m, "user_id"), "name", str(u, "name"), "member_type", "member",
                "text", str(m, "text"), "date", str(m, "date"), "index", str(m, "index"));
    }

    private static boolean has(JsonArray a, String value) {
        return a != null && a.contains(new JsonPrimitive(value));
    }
}
