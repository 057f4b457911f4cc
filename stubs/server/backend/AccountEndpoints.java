/*
 * Part of the REST backend stand-in (see Backend.java): sign-in, tokens, sign-up, the version check and the
 * signed-in user's profile. Response keys are those of the app's model classes (LoginResponse, ApiResponse,
 * AppVersionResponse, AccountInfo/UserProfile).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;
import static backend.Backend.str;

class AccountEndpoints {
    private final Backend b;

    AccountEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.open("POST", "auth/token", this::token);
        b.on("POST", "auth/revoke", r -> {
            b.revoke(r.token);
            return obj("message", "success");
        });
        b.open("POST", "auth/user", r -> registerUser(r, false));
        b.open("POST", "auth/invite", r -> registerUser(r, true));
        b.on("GET", "auth/switch/account", r -> {
            JsonObject community = b.get("communities", r.require("community_id"));
            if (membership(r.user, str(community, "_id")) == null) throw new Backend.HttpError(403, "not a member");
            r.user.addProperty("community_id", str(community, "_id"));
            return loginResponse(r.user, null);
        });
        b.on("GET", "v1/min/version", r -> obj("result", b.db.getAsJsonObject("config")));
        b.on("GET", "v1/{user_id}/profile", r -> {
            JsonObject user = "me".equals(r.param("user_id")) ? r.user : b.get("users", r.param("user_id"));
            String flag = user == r.user ? "me" : blocked(r.user, user) ? "block" : "member";
            boolean hidden = user != r.user && "false".equals(str(user, "public_profile"));
            JsonObject profile = profile(user), contacts = profile.getAsJsonObject("contact_details");
            // Another member sees only what the member shows (PrivacySettingsScreen); the member sees all.
            if (user != r.user) {
                if ("false".equals(str(user, "show_email"))) contacts.add("emails", obj("primary", "", "list", new JsonArray()));
                if ("false".equals(str(user, "show_mobile"))) contacts.add("phones", obj("mobile", new JsonArray()));
                if ("false".equals(str(user, "show_description"))) profile.addProperty("description", "");
                if ("false".equals(str(user, "show_profession"))) profile.addProperty("profession", "");
            }
            return obj("profile", profile, "communities", communities(user),
                    "flag", flag, "profile_status", hidden ? "private" : str(user, "status"));
        });
    }

    /** Whether the caller has blocked that member (NeighbourEndpoints keeps "blocks"). */
    private boolean blocked(JsonObject caller, JsonObject member) {
        for (JsonElement e : b.list("blocks")) {
            JsonObject block = e.getAsJsonObject();
            if (str(caller, "_id").equals(str(block, "user_id")) && str(member, "_id").equals(str(block, "member_id")))
                return true;
        }
        return false;
    }

    /**
     * grant_type password checks the e-mail and password and starts a session; grant_type refresh_token gives the
     * session of a refresh token a new access token.
     */
    private Object token(Backend.Req r) {
        JsonObject user;
        String refresh = null;
        if ("refresh_token".equals(r.param("grant_type"))) {
            refresh = r.param("refresh_token");
            user = b.userOfRefreshToken(refresh);
        } else {
            user = b.find("users", "email", r.require("username"));
            if (user == null || !r.require("password").equals(str(user, "password")))
                throw new Backend.HttpError(400, "The e-mail address or the password is wrong");
        }
        if (r.param("device_token") != null) user.addProperty("device_token", r.param("device_token"));
        return loginResponse(user, refresh);
    }

    JsonObject loginResponse(JsonObject user, String refresh) {
        JsonObject community = b.get("communities", str(user, "community_id"));
        JsonObject out = b.issueTokens(user, refresh);
        out.addProperty("message", "active".equals(str(user, "status")) ? "success" : "account deactivated");
        for (String key : new String[]{"firstname", "lastname", "email", "name", "images", "verified", "first_login"})
            out.add(key, user.get(key));
        out.addProperty("member_id", str(user, "_id"));
        out.add("phones", obj("mobile", new String[]{str(user, "mobile")}));
        out.addProperty("block_social", 0);
        out.addProperty("community_id", str(community, "_id"));
        out.addProperty("community_name", str(community, "name"));
        out.addProperty("community_image", str(community, "image"));
        for (String key : new String[]{"latitude", "longitude", "radius", "community_theme", "community_settings",
                "reOpenLimit", "bp_maxDays", "gp_maxDays", "bp_maxInvites", "gate_passSchedule", "beach_passSchedule"})
            out.add(key, community.get(key));
        out.add("properties", properties(user));
        out.add("communities", communities(user));
        return out;
    }

    /** The user's units in the signed-in community: {all: [...], default_property: {...}}. */
    JsonObject properties(JsonObject user) {
        JsonArray all = new JsonArray();
        JsonObject first = null;
        for (JsonElement e : user.getAsJsonArray("units")) {
            JsonObject link = e.getAsJsonObject();
            JsonObject unit = b.get("units", str(link, "unit_id"));
            if (!str(unit, "community_id").equals(str(user, "community_id"))) continue;
            JsonObject item = obj("unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name"),
                    "status", str(link, "status"), "member_type", link.get("member_type").getAsInt(),
                    "start_date", str(link, "start_date"), "end_date", str(link, "end_date"),
                    "for_sale", false);
            all.add(item);
            if (first == null && "active".equals(str(link, "status"))) first = item;
        }
        if (first == null) first = obj("unit_id", "", "unit_name", "");
        JsonObject out = obj("all", all, "default_property", first);
        out.addProperty("unit_id", str(first, "unit_id"));
        out.addProperty("unit_name", str(first, "unit_name"));
        return out;
    }

    JsonArray communities(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("memberships")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject community = b.get("communities", str(m, "community_id"));
            out.add(obj("_id", str(m, "community_id"), "community_id", str(m, "community_id"),
                    "community_name", str(community, "name"), "name", str(community, "name"),
                    "member_id", str(user, "_id"), "verified", m.get("verified").getAsBoolean(),
                    "status", str(m, "status")));
        }
        return out;
    }

    JsonObject membership(JsonObject user, String communityId) {
        for (JsonElement e : user.getAsJsonArray("memberships"))
            if (communityId.equals(str(e.getAsJsonObject(), "community_id"))) return e.getAsJsonObject();
        return null;
    }

    /** The UserProfile shape, with all of the user's fields and privacy flags (show_*). */
    JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (String key : new String[]{"_id", "images", "name", "firstname", "lastname", "gender", "profession",
                "description", "notification_settings", "type", "show_email", "show_mobile", "show_lastname",
                "show_profession", "show_default_property", "show_description", "public_profile", "dob"})
            p.add(key, user.get(key));
        p.add("properties", properties(user));
        p.add("contact_details", obj("emails", obj("primary", str(user, "email"), "list", new String[]{str(user, "email")}),
                "phones", obj("mobile", user.has("mobiles") ? user.get("mobiles") : Backend.GSON.toJsonTree(new String[]{str(user, "mobile")}))));
        JsonArray secondary = new JsonArray();
        for (JsonElement e : b.list("users")) {
            JsonObject other = e.getAsJsonObject();
            if (str(user, "_id").equals(str(other, "primary_id")))
                secondary.add(obj("_id", str(other, "_id"), "name", str(other, "name"), "images", other.get("images")));
        }
        p.add("secondary_accounts", secondary);
        int posts = 0;
        for (JsonElement e : b.list("posts"))
            if (str(user, "_id").equals(str(e.getAsJsonObject(), "user_id"))) posts++;
        p.addProperty("post_c", posts);
        return p;
    }

    /**
     * auth/user: an owner signs up for a unit; the account waits for the community's confirmation.
     * auth/invite: an invited member signs up with the e-mail of an invitation whose code invite/code
     * verified, and is verified at once.
     */
    private Object registerUser(Backend.Req r, boolean invited) {
        String email = r.require("email");
        if (b.find("users", "email", email) != null) return obj("message", "user exists");
        String password = r.require("password");
        JsonObject invitation = null;
        if (invited) {
            invitation = b.find("invitations", "email", email);
            if (invitation == null || !invitation.has("verified") || !invitation.get("verified").getAsBoolean()
                    || invitation.get("used").getAsBoolean())
                throw new Backend.HttpError(404, "This code is not valid, or it was used already");
            invitation.addProperty("used", true);
        }
        String communityId = invited ? str(invitation, "community_id") : r.require("community_id");
        b.get("communities", communityId);
        String unitId = invited ? str(invitation, "unit_id") : unitFor(communityId, r.param("unit_id"), r.param("unit"));
        JsonObject user = obj("_id", Backend.newId(), "email", email, "password", password,
                "firstname", r.param("firstname"), "lastname", r.param("lastname"),
                "name", r.param("firstname") + " " + r.param("lastname"), "gender", r.param("gender"),
                "dob", r.param("dob"), "mobile", r.param("mobile"), "status", "active",
                "verified", invited, "first_login", true, "community_id", communityId,
                "images", obj("original", "", "resized_160", "", "resized_300", ""),
                "notification_settings", obj("offers", true, "messages", true, "discussion", true,
                        "recommendation", true, "classified", true, "my_going_event_reply", true, "my_event_reply", true),
                "show_email", true, "show_mobile", true, "show_lastname", true, "show_profession", true,
                "show_default_property", true, "show_description", true, "public_profile", true);
        JsonArray memberships = new JsonArray();
        memberships.add(obj("community_id", communityId, "status", invited ? "1" : "0", "verified", invited));
        user.add("memberships", memberships);
        JsonArray units = new JsonArray();
        units.add(obj("unit_id", unitId, "member_type", invited ? invitation.get("member_type").getAsInt() : 0,
                "status", invited ? "active" : "pending",
                "start_date", invited ? str(invitation, "start_date") : null,
                "end_date", invited ? str(invitation, "end_date") : null));
        user.add("units", units);
        if (invited) user.addProperty("primary_id", str(invitation, "inviter_id"));
        b.list("users").add(user);
        // The community's confirmation code for the owner (sent to them by e-mail), redeemed at invite/code.
        if (!invited) b.list("invitations").add(obj("_id", Backend.newId(), "code", Backend.newId().substring(18),
                "type", "primary", "user_id", str(user, "_id"), "email", email, "community_id", communityId,
                "unit_id", unitId, "used", false));
        return obj("message", invited ? "success" : "need confirmation");
    }

    /** The unit of the given id, or by name in the community, made if the community has none of that name. */
    String unitFor(String communityId, String unitId, String unitName) {
        if (unitId != null && !unitId.isEmpty()) return str(b.get("units", unitId), "_id");
        for (JsonElement e : b.list("units")) {
            JsonObject u = e.getAsJsonObject();
            if (communityId.equals(str(u, "community_id")) && String.valueOf(unitName).equalsIgnoreCase(str(u, "unit_name")))
                return str(u, "_id");
        }
        JsonObject unit = obj("_id", Backend.newId(), "unit_name", unitName, "community_id", communityId);
        b.list("units").add(unit);
        return str(unit, "_id");
    }
}
