/*
 * Part of the REST backend stand-in (see Backend.java): entry and account (issue: area A): guest public area, forgot password/username, districts, community details, invite codes, complete profile.
 *
 * State kept here: "public_area" (the guest page's URL and version), "terms" (a community's own terms page),
 * "invitations" (codes: type "primary" confirms an owner's sign-up, any other type invites a member whom
 * the invitation names, who then signs up through auth/invite), and "outbox" (what the server would send
 * by e-mail or SMS: password resets and username reminders).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.str;

class EntryEndpoints {
    private final Backend b;

    EntryEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.open("GET", "v1/app/publicarea", r -> {
            JsonObject area = b.db.getAsJsonObject("public_area");
            if (area == null || !r.require("app_id").equals(str(area, "app_id"))) throw new Backend.HttpError(404, "no public area");
            return obj("message", "success", "result", obj("url_app", str(area, "url_app"), "url_version", area.get("url_version").getAsInt()));
        });
        b.open("GET", "v1/community/districts", this::districts);
        b.open("GET", "v1/{id}/community", r -> {
            JsonObject community = b.get("communities", r.param("id"));
            JsonObject terms = b.find("terms", "community_id", str(community, "_id"));
            if (!"terms".equals(r.param("type"))) return InfoEndpoints.page(b, community, r.param("type"));
            return obj("content", terms == null ? obj("terms_flag", 0)
                    : obj("terms_flag", 1, "terms_url", str(terms, "terms_url"), "template_url", str(terms, "template_url")));
        });
        b.open("POST", "v1/forget/password", r -> {
            JsonObject user = b.find("users", "email", r.require("username").trim());
            if (user == null) throw new Backend.HttpError(404, "No account uses this e-mail address");
            b.list("outbox").add(obj("to", str(user, "email"), "kind", "password reset",
                    "reset_code", Backend.newId()));
            return obj("message", "success");
        });
        b.open("GET", "v1/forget/username", r -> {
            String typed = r.require("mobile").replaceAll("\\D", "").replaceFirst("^0+", "");
            String communityId = str(b.get("communities", r.require("community_id")), "_id");
            for (JsonElement e : b.list("users")) {
                JsonObject user = e.getAsJsonObject();
                String mobile = String.valueOf(str(user, "mobile")).replaceAll("\\D", "");
                if (typed.length() >= 7 && mobile.endsWith(typed) && memberOf(user, communityId)) {
                    b.list("outbox").add(obj("to", str(user, "mobile"), "kind", "username reminder",
                            "text", "Your username is " + str(user, "email")));
                    return obj("message", "Your username has been sent by SMS to " + str(user, "mobile") + ".");
                }
            }
            throw new Backend.HttpError(404, "No account in this community uses this mobile number");
        });
        b.open("GET", "v1/invite/code", this::verifyCode);
        b.on("PUT", "v1/{user_id}/about", r -> {
            JsonObject user = self(r);
            for (String key : new String[]{"profession", "description"})
                if (r.param(key) != null) user.addProperty(key, r.param(key));
            return obj("message", "success");
        });
        b.on("PUT", "v1/{user_id}/picture", r -> {
            JsonObject user = self(r);
            if (r.files.isEmpty()) {
                user.add("images", obj("original", "", "resized_160", "", "resized_300", ""));
                return obj("message", "success", "images", user.get("images"));
            }
            byte[] image = r.files.values().iterator().next().get(0);
            String name = b.images.upload("profile/" + str(user, "_id") + "-" + Backend.newId() + ".jpg", image);
            user.add("images", obj("original", name, "resized_160", name, "resized_300", name));
            return obj("message", "success", "images", user.get("images"));
        });
    }

    private JsonObject self(Backend.Req r) {
        String id = r.param("user_id");
        if (!"me".equals(id) && !id.equals(str(r.user, "_id"))) throw new Backend.HttpError(403, "not your profile");
        return r.user;
    }

    private boolean memberOf(JsonObject user, String communityId) {
        for (JsonElement e : user.getAsJsonArray("memberships"))
            if (communityId.equals(str(e.getAsJsonObject(), "community_id"))) return true;
        return false;
    }

    /** Districts of the app's communities, each with the communities that have it. */
    private Object districts(Backend.Req r) {
        String appId = r.require("app_id");
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (JsonElement e : b.list("communities")) {
            JsonObject community = e.getAsJsonObject();
            if (!appId.equals(str(community, "app_id")) || !community.has("districts")) continue;
            for (JsonElement d : community.getAsJsonArray("districts")) {
                JsonObject district = d.getAsJsonObject();
                JsonObject city = byId.computeIfAbsent(str(district, "_id"),
                        id -> obj("_id", id, "name", str(district, "name"), "communities", new JsonArray()));
                city.getAsJsonArray("communities").add(obj("_id", str(community, "_id"),
                        "community_id", str(community, "_id"), "name", str(community, "name"),
                        "community_name", str(community, "name")));
            }
        }
        JsonArray out = new JsonArray();
        byId.values().forEach(out::add);
        return obj("message", "success", "result", out);
    }

    /**
     * A primary code confirms the owner who signed up: the account and its unit become verified and
     * active. Any other code names an invited member, who goes on to sign up (flag "true").
     * A code already used answers "account exists".
     */
    private Object verifyCode(Backend.Req r) {
        JsonObject invitation = b.find("invitations", "code", r.require("code").trim());
        if (invitation == null) throw new Backend.HttpError(404, "This code is not valid");
        if (invitation.has("used") && invitation.get("used").getAsBoolean()) return obj("message", "account exists");
        JsonObject community = b.get("communities", str(invitation, "community_id"));
        JsonObject unit = b.get("units", str(invitation, "unit_id"));
        boolean primary = "primary".equals(str(invitation, "type"));
        JsonObject member;
        if (primary) {
            JsonObject user = b.get("users", str(invitation, "user_id"));
            user.addProperty("verified", true);
            for (JsonElement e : user.getAsJsonArray("memberships")) {
                JsonObject m = e.getAsJsonObject();
                if (str(community, "_id").equals(str(m, "community_id"))) {
                    m.addProperty("verified", true);
                    m.addProperty("status", "1");
                }
            }
            for (JsonElement e : user.getAsJsonArray("units"))
                if (str(unit, "_id").equals(str(e.getAsJsonObject(), "unit_id")))
                    e.getAsJsonObject().addProperty("status", "active");
            invitation.addProperty("used", true);
            member = memberOf(str(user, "_id"), str(user, "firstname"), str(user, "lastname"), str(user, "email"), str(user, "mobile"));
        } else {
            invitation.addProperty("verified", true);
            member = memberOf(null, str(invitation, "firstname"), str(invitation, "lastname"), str(invitation, "email"), str(invitation, "mobile"));
        }
        member.addProperty("community_id", str(community, "_id"));
        member.addProperty("community_name", str(community, "name"));
        member.addProperty("unit_id", str(unit, "_id"));
        return obj("message", "account verified", "type", primary ? "primary" : "secondary",
                "flag", primary ? "false" : "true", "member", member,
                "unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name"));
    }

    private static JsonObject memberOf(String id, String firstname, String lastname, String email, String mobile) {
        return obj("_id", id, "firstname", firstname, "lastname", lastname,
                "contact_details", obj("emails", obj("primary", email), "phones", obj("mobile", new String[]{mobile})));
    }
}
