/*
 * Part of the REST backend stand-in (see Backend.java): household, tenants and invites (area L).
 *
 * A unit's people are the users whose "units" hold a link to it ({unit_id, member_type, status,
 * start_date, end_date}; member_type 0 owner, 1 household member, 2 primary tenant, 3 secondary
 * tenant) and the open invitations for it. An owner (or a primary tenant, for secondary tenants)
 * invites by e-mail: the invitation goes into "invitations" in the shape that invite/code and
 * auth/invite read (EntryEndpoints, AccountEndpoints), and its code into "outbox". A member who
 * already has an account is added to the unit as pending instead. Invitations of neighbours to the
 * app go into "app_invites" (and "outbox"). Response keys are those of ApiResponse, MemberResponse
 * (MemberProfile) and UnitUsersResponse (UnitUser).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static backend.Backend.obj;
import static backend.Backend.str;

class HouseholdEndpoints {
    /** The most people (members and open invitations) that one unit takes. */
    static final int MAX_UNIT_USERS = 6;
    static final String[] SOURCES = {"primary", "secondary", "primary_tenant", "secondary_tenant"};

    private final Backend b;

    HouseholdEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("POST", "v1/secondary_account", this::inviteMember);
        b.on("POST", "v1/confirm/secondary_registration", this::addRegistered);
        b.on("POST", "v1/tenant", this::inviteTenant);
        b.on("DELETE", "v1/invite/tenant", r -> {
            String unitId = str(ownLink(r, r.require("unit_id"), 0), "unit_id");
            JsonObject invitation = openInvitation(r.require("member_id"), unitId);
            if (invitation == null || invitation.get("member_type").getAsInt() != 2)
                throw new Backend.HttpError(404, "no pending tenant");
            b.list("invitations").remove(invitation);
            return obj("message", "success");
        });
        b.on("GET", "v1/unit/owner/v2", this::unitUsers);
        b.on("PUT", "v1/increase/lease", this::extendLease);
        b.on("DELETE", "v1/user/secondary", this::removeMember);
        b.on("POST", "v1/invite", this::inviteNeighbour);
    }

    /** The caller's active link to the unit, whose member type must be one of those given. */
    private JsonObject ownLink(Backend.Req r, String unitId, int... types) {
        JsonObject link = link(r.user, unitId);
        if (link == null || !"active".equals(str(link, "status"))) throw new Backend.HttpError(403, "not your unit");
        for (int t : types) if (link.get("member_type").getAsInt() == t) return link;
        throw new Backend.HttpError(403, "invite_error");
    }

    private static JsonObject link(JsonObject user, String unitId) {
        if (!user.has("units")) return null;
        for (JsonElement e : user.getAsJsonArray("units"))
            if (unitId.equals(str(e.getAsJsonObject(), "unit_id"))) return e.getAsJsonObject();
        return null;
    }

    /** An unused invitation by a member, by id (and unit). */
    private JsonObject openInvitation(String id, String unitId) {
        for (JsonObject i : openInvitations(unitId)) if (id.equals(str(i, "_id"))) return i;
        return null;
    }

    private List<JsonObject> openInvitations(String unitId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("invitations")) {
            JsonObject i = e.getAsJsonObject();
            if (i.has("inviter_id") && !i.get("used").getAsBoolean() && unitId.equals(str(i, "unit_id"))) out.add(i);
        }
        return out;
    }

    private List<JsonObject> members(String unitId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("users"))
            if (link(e.getAsJsonObject(), unitId) != null) out.add(e.getAsJsonObject());
        return out;
    }

    /** What the server answers for an e-mail that already has an account, or null when it has none. */
    private String accountState(String email) {
        JsonObject user = b.find("users", "email", email);
        if (user == null) return null;
        if (!"active".equals(str(user, "status"))) return "account deactivated";
        if (!user.get("verified").getAsBoolean()) return "needs verification";
        return "user exists";
    }

    /** Stores an invitation that invite/code verifies and auth/invite redeems, and mails its code. */
    private JsonObject invite(Backend.Req r, String type, int memberType, String unitId, String email) {
        JsonObject invitation = obj("_id", Backend.newId(), "code", Backend.newId().substring(18).toUpperCase(),
                "type", type, "member_type", memberType, "inviter_id", str(r.user, "_id"),
                "community_id", str(r.user, "community_id"), "unit_id", unitId,
                "firstname", r.require("firstname").trim(), "lastname", r.require("lastname").trim(),
                "email", email, "mobile", r.require("mobile").trim(), "used", false, "verified", false);
        b.list("invitations").add(invitation);
        b.list("outbox").add(obj("to", email, "kind", type + " invitation", "code", str(invitation, "code")));
        return invitation;
    }

    /**
     * secondary_account: an owner invites a household member. An e-mail of an active account answers
     * 409 "user_registration" with that member, whom confirm/secondary_registration then adds.
     */
    private Object inviteMember(Backend.Req r) {
        String unitId = str(ownLink(r, r.require("unit_id"), 0), "unit_id");
        String email = r.require("email").trim().toLowerCase(Locale.ROOT);
        String state = accountState(email);
        JsonObject user = b.find("users", "email", email);
        if ("user exists".equals(state) && link(user, unitId) == null) {
            Backend.HttpError conflict = new Backend.HttpError(409, "user_registration");
            conflict.body.add("member", obj("_id", str(user, "_id"), "member_id", str(user, "_id"),
                    "firstname", str(user, "firstname"), "lastname", str(user, "lastname"),
                    "contact_details", obj("emails", obj("primary", str(user, "email")),
                            "phones", obj("mobile", new String[]{str(user, "mobile")}))));
            throw conflict;
        }
        if (state != null) return obj("message", state);
        for (JsonObject i : openInvitations(unitId))
            if (email.equalsIgnoreCase(str(i, "email"))) return obj("message", "user exists");
        if (members(unitId).size() + openInvitations(unitId).size() >= MAX_UNIT_USERS)
            return obj("message", "max_userInUnit");
        invite(r, "secondary", 1, unitId, email);
        return obj("message", "success");
    }

    /** A registered member joins the owner's unit as a pending household member; they are told by e-mail. */
    private Object addRegistered(Backend.Req r) {
        String unitId = str(ownLink(r, r.require("unit_id"), 0), "unit_id");
        JsonObject user = b.get("users", r.require("id"));
        if (link(user, unitId) != null) return obj("message", "user exists");
        user.getAsJsonArray("units").add(obj("unit_id", unitId, "member_type", 1, "status", "pending",
                "inviter_id", str(r.user, "_id")));
        b.list("outbox").add(obj("to", str(user, "email"), "kind", "household confirmation", "unit_id", unitId));
        return obj("message", "mail sent");
    }

    /**
     * tenant: an owner invites the unit's (primary) tenant, a primary tenant a secondary tenant, for
     * the dates given. A unit has one primary tenant: a pending one answers "exists_tenant" (with that
     * invitation, which invite/tenant removes), an active one "already_rented".
     */
    private Object inviteTenant(Backend.Req r) {
        JsonObject own = ownLink(r, r.require("unit_id"), 0, 2);
        String unitId = str(own, "unit_id");
        int tenantType = own.get("member_type").getAsInt() == 0 ? 2 : 3;
        String email = r.require("email").trim().toLowerCase(Locale.ROOT);
        String start = day(r.require("start_date")), end = day(r.require("end_date"));
        if (end.compareTo(start) <= 0) throw new Backend.HttpError(400, "the lease must end after it starts");
        String state = accountState(email);
        if (state != null) return obj("message", state);
        if (tenantType == 2) {
            for (JsonObject i : openInvitations(unitId))
                if (i.get("member_type").getAsInt() == 2)
                    return obj("message", "exists_tenant", "user", obj("_id", str(i, "_id"), "member_id", str(i, "_id"),
                            "firstname", str(i, "firstname"), "lastname", str(i, "lastname"), "unit_id", unitId));
            for (JsonObject u : members(unitId))
                if (link(u, unitId).get("member_type").getAsInt() == 2 && "active".equals(str(link(u, unitId), "status")))
                    return obj("message", "already_rented");
        }
        JsonObject invitation = invite(r, "tenant", tenantType, unitId, email);
        invitation.addProperty("start_date", start);
        invitation.addProperty("end_date", end);
        return obj("message", "success");
    }

    /** The unit's members and open invitations; the caller must be one of its members. */
    private Object unitUsers(Backend.Req r) {
        String unitId = r.require("unit_id");
        JsonObject unit = b.get("units", unitId);
        if (link(r.user, unitId) == null) throw new Backend.HttpError(403, "not your unit");
        JsonArray out = new JsonArray();
        for (JsonObject u : members(unitId)) {
            JsonObject l = link(u, unitId);
            out.add(unitUser(str(u, "_id"), unit, str(u, "firstname"), str(u, "lastname"),
                    "active".equals(str(l, "status")) ? "active" : "pending", l.get("member_type").getAsInt(), str(l, "start_date")));
        }
        for (JsonObject i : openInvitations(unitId))
            out.add(unitUser(str(i, "_id"), unit, str(i, "firstname"), str(i, "lastname"), "pending",
                    i.get("member_type").getAsInt(), str(i, "start_date")));
        return obj("message", "successfully", "users", out);
    }

    private static JsonObject unitUser(String id, JsonObject unit, String firstname, String lastname, String status,
                                       int memberType, String startDate) {
        return obj("_id", id, "member_id", id, "unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name"),
                "firstname", firstname, "lastname", lastname, "status", status, "source", SOURCES[memberType],
                "start_date", startDate == null ? null : startDate + "T00:00:00.000Z");
    }

    /** increase/lease: the owner moves the end of the unit's (active primary) tenancy. */
    private Object extendLease(Backend.Req r) {
        String unitId = str(ownLink(r, r.require("unit_id"), 0), "unit_id");
        String end = day(r.require("end_date"));
        for (JsonObject u : members(unitId)) {
            JsonObject l = link(u, unitId);
            if (l.get("member_type").getAsInt() != 2 || !"active".equals(str(l, "status"))) continue;
            if (str(l, "start_date") != null && end.compareTo(str(l, "start_date")) <= 0)
                throw new Backend.HttpError(400, "the lease must end after it starts");
            l.addProperty("end_date", end);
            return obj("message", "success");
        }
        throw new Backend.HttpError(404, "the unit has no tenant");
    }

    /**
     * user/secondary: an owner removes a household member or tenant, a primary tenant a secondary
     * tenant; a pending one's invitation is withdrawn.
     */
    private Object removeMember(Backend.Req r) {
        String memberId = r.require("member_id");
        JsonObject own = ownLink(r, r.require("unit_id"), 0, 2);
        String unitId = str(own, "unit_id");
        int allowed = own.get("member_type").getAsInt() == 0 ? 0b0110 : 0b1000;
        JsonObject invitation = openInvitation(memberId, unitId);
        if (invitation != null) {
            if ((allowed >> invitation.get("member_type").getAsInt() & 1) == 0) throw new Backend.HttpError(403, "not allowed");
            b.list("invitations").remove(invitation);
            return obj("message", "success");
        }
        JsonObject user = b.get("users", memberId);
        JsonObject l = link(user, unitId);
        if (l == null) throw new Backend.HttpError(404, "not a member of this unit");
        if ((allowed >> l.get("member_type").getAsInt() & 1) == 0) throw new Backend.HttpError(403, "not allowed");
        user.getAsJsonArray("units").remove(l);
        if (str(r.user, "_id").equals(str(user, "primary_id"))) user.remove("primary_id");
        return obj("message", "success");
    }

    /** invite: a member invites someone to the app with a welcome message. */
    private Object inviteNeighbour(Backend.Req r) {
        String email = r.require("email").trim().toLowerCase(Locale.ROOT);
        String firstname = r.require("firstname").trim(), lastname = r.require("lastname").trim();
        if (b.find("users", "email", email) != null) return obj("message", "user exists");
        String message = r.param("message") == null ? "" : r.param("message");
        b.list("app_invites").add(obj("_id", Backend.newId(), "inviter_id", str(r.user, "_id"),
                "community_id", str(r.user, "community_id"), "firstname", firstname, "lastname", lastname,
                "email", email, "mobile", r.require("mobile"), "message", message));
        b.list("outbox").add(obj("to", email, "kind", "app invitation", "text", message));
        return obj("message", "success");
    }

    /**
     * A day as yyyy-MM-dd, from that form, an ISO time, or Date.toString() (which increase/lease
     * sends).
     */
    static String day(String text) {
        String t = text.trim();
        if (t.matches("\\d{4}-\\d{2}-\\d{2}.*")) return t.substring(0, 10);
        // Date.toString(): "EEE MMM dd HH:mm:ss zzz yyyy"; the day as written, whatever the zone.
        String[] parts = t.split("\\s+");
        try {
            if (parts.length != 6) throw new ParseException(t, 0);
            SimpleDateFormat in = new SimpleDateFormat("MMM dd yyyy", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = in.parse(parts[1] + " " + parts[2] + " " + parts[5]);
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(d);
        } catch (ParseException e) {
            throw new Backend.HttpError(400, "not a date: " + text);
        }
    }
}
