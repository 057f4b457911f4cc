/*
 * Part of the REST backend stand-in (see Backend.java): communities, units and property (area B).
 * Joining another community (add/community) leaves the membership and its unit pending and issues the
 * community's code for the member's e-mail; verify redeems it. add/unit asks for a unit (pending until the
 * community confirms it); modify/address makes one of the member's active units the default (the first one
 * that properties() reports); unit/location stores "latitude"/"longitude" on the unit record (read back by
 * GET unit/location in ShopEndpoints); buy/property stores a purchase request in "property_requests".
 * Response keys are those of the app's models (ApiResponse, CommunityMember, UnitLocationResponse).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;
import static backend.Backend.str;

class CommunityEndpoints {
    private final Backend b;
    private final AccountEndpoints accounts;

    CommunityEndpoints(Backend b) {
        this.b = b;
        this.accounts = new AccountEndpoints(b);
    }

    void register() {
        b.on("POST", "v1/add/community", this::addCommunity);
        b.open("GET", "v1/verify", this::verify);
        b.on("GET", "v1/member/communities", r -> obj("message", "success", "communities", accounts.communities(r.user)));
        b.on("PUT", "v1/add/unit", this::addUnit);
        b.on("PUT", "v1/modify/address", this::modifyAddress);
        b.on("POST", "v1/unit/location", this::unitLocation);
        b.on("POST", "v1/buy/property", this::buyProperty);
    }

    /** A member of another community asks to join it with a unit; the community's code confirms it. */
    private Object addCommunity(Backend.Req r) {
        JsonObject community = b.get("communities", r.require("community_id"));
        String unitName = r.require("reg_unit").trim();
        String communityId = str(community, "_id");
        if (accounts.membership(r.user, communityId) != null) return obj("message", "user exists");
        String unitId = accounts.unitFor(communityId, null, unitName);
        r.user.getAsJsonArray("memberships").add(obj("community_id", communityId, "status", "0", "verified", false));
        r.user.getAsJsonArray("units").add(obj("unit_id", unitId, "member_type", 0, "status", "pending"));
        b.list("invitations").add(obj("_id", Backend.newId(), "code", Backend.newId().substring(18),
                "type", "community", "user_id", str(r.user, "_id"), "email", str(r.user, "email"),
                "community_id", communityId, "unit_id", unitId, "used", false));
        return obj("message", "needs verification");
    }

    /** The code of a community join, for the e-mail it was sent to: the membership and its unit become active. */
    private Object verify(Backend.Req r) {
        String code = r.require("code").trim(), email = r.require("email");
        JsonObject invitation = null;
        for (JsonElement e : b.list("invitations")) {
            JsonObject i = e.getAsJsonObject();
            if ("community".equals(str(i, "type")) && code.equals(str(i, "code")) && email.equalsIgnoreCase(str(i, "email")))
                invitation = i;
        }
        if (invitation == null) throw new Backend.HttpError(404, "This code is not valid");
        if (invitation.get("used").getAsBoolean()) return obj("message", "account exists");
        invitation.addProperty("used", true);
        JsonObject user = b.get("users", str(invitation, "user_id"));
        JsonObject membership = accounts.membership(user, str(invitation, "community_id"));
        membership.addProperty("status", "1");
        membership.addProperty("verified", true);
        JsonObject link = unitLink(user, str(invitation, "unit_id"));
        if (link != null) link.addProperty("status", "active");
        return obj("message", "account verified");
    }

    /** A unit of the signed-in community, by its number, asked for by the member: pending until confirmed. */
    private Object addUnit(Backend.Req r) {
        String unitName = r.require("unit").trim();
        String unitId = accounts.unitFor(str(r.user, "community_id"), null, unitName);
        if (unitLink(r.user, unitId) != null) throw new Backend.HttpError(400, "unit exists");
        r.user.getAsJsonArray("units").add(obj("unit_id", unitId, "member_type", 0, "status", "pending"));
        return obj("message", "success", "unit_id", unitId, "unit_name", unitName);
    }

    /** One of the member's active units becomes the default address: it moves to the front of their units. */
    private Object modifyAddress(Backend.Req r) {
        JsonObject link = unitLink(r.user, r.require("unit_id"));
        if (link == null || !"active".equals(str(link, "status"))) throw new Backend.HttpError(400, "not your unit");
        JsonArray units = r.user.getAsJsonArray("units");
        units.remove(link);
        JsonArray reordered = new JsonArray();
        reordered.add(link);
        reordered.addAll(units);
        r.user.add("units", reordered);
        JsonObject unit = b.get("units", str(link, "unit_id"));
        return obj("message", "success", "unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name"));
    }

    /** The member's unit's place on the map. */
    private Object unitLocation(Backend.Req r) {
        JsonObject unit = b.get("units", r.require("unit_id"));
        if (unitLink(r.user, str(unit, "_id")) == null) throw new Backend.HttpError(403, "not your unit");
        String lat = r.require("latitude"), lng = r.require("longitude");
        Double.parseDouble(lat);
        Double.parseDouble(lng);
        unit.addProperty("latitude", lat);
        unit.addProperty("longitude", lng);
        return obj("message", "success", "unit", obj("latitude", lat, "longitude", lng));
    }

    /** A request to buy a property, for the community's brokers. */
    private Object buyProperty(Backend.Req r) {
        for (String key : new String[]{"unit_type", "budget", "region", "contact_details", "contact_time"}) r.require(key);
        JsonObject request = obj("_id", Backend.newId(), "type", "buy", "user_id", str(r.user, "_id"),
                "community_id", str(r.user, "community_id"), "status", "open");
        for (String key : new String[]{"unit_type", "budget", "region", "compound", "contact_details", "contact_time", "remarks"})
            request.addProperty(key, r.param(key));
        b.list("property_requests").add(request);
        return obj("message", "success", "_id", str(request, "_id"));
    }

    private static JsonObject unitLink(JsonObject user, String unitId) {
        for (JsonElement e : user.getAsJsonArray("units"))
            if (unitId.equals(str(e.getAsJsonObject(), "unit_id"))) return e.getAsJsonObject();
        return null;
    }
}
