/*
 * Part of the REST backend stand-in (see Backend.java): referral programme (area P).
 *
 * Developers' projects ("projects", per community, in the shape of the app's Organization) come from the seed.
 * A lead referred to a project (POST lead, a form) is stored in "leads" with the referring user, in the shape of
 * the app's Referral: it starts "Active" with no payment status. A lead's mobile can be referred to a project
 * only once.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;
import static backend.Backend.str;

class ReferralEndpoints {
    private final Backend b;

    ReferralEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/developer/projects", r -> {
            JsonArray out = b.where("projects", "comm_id", str(r.user, "community_id"));
            return obj("message", "success", "projects", out);
        });
        b.on("GET", "v1/developer/project", r -> obj("message", "success", "project", project(r, r.require("id"))));
        b.on("POST", "v1/lead", this::addLead);
        b.on("GET", "v1/leads", r -> {
            JsonArray out = b.where("leads", "user_id", str(r.user, "_id"));
            return obj("message", "success", "leads", out);
        });
        b.on("GET", "v1/lead", r -> {
            JsonObject lead = b.get("leads", r.require("id"));
            if (!str(r.user, "_id").equals(str(lead, "user_id"))) throw new Backend.HttpError(404, "not found");
            return obj("message", "success", "lead", lead);
        });
    }

    /** A project of the user's community. */
    private JsonObject project(Backend.Req r, String id) {
        JsonObject p = b.get("projects", id);
        if (!str(r.user, "community_id").equals(str(p, "comm_id"))) throw new Backend.HttpError(404, "not found");
        return p;
    }

    private Object addLead(Backend.Req r) {
        JsonObject p = project(r, r.require("project_id"));
        String name = r.require("name"), mobile = r.require("mobile");
        for (JsonElement e : b.list("leads")) {
            JsonObject l = e.getAsJsonObject();
            if (str(p, "_id").equals(str(l, "project_id")) && mobile.equals(str(l.getAsJsonObject("lead"), "mobile")))
                throw new Backend.HttpError(400, "This lead was already referred to " + str(p, "name"));
        }
        JsonObject community = b.get("communities", str(r.user, "community_id"));
        JsonObject lead = obj("_id", Backend.newId(), "user_id", str(r.user, "_id"),
                "project_id", str(p, "_id"), "project_name", r.param("project_name"),
                "expired_date", r.param("expired_date"),
                "community_id", str(community, "_id"), "community_name", str(community, "name"),
                "commission_type", r.param("commission_type"), "status", "Active",
                "payment_status", null, "value", null,
                "lead", obj("name", name, "mobile", mobile, "email", r.param("email")),
                "referred_by", obj("name", str(r.user, "name"), "mobile", r.param("contact_number"),
                        "email", str(r.user, "email")));
        lead.add("logo", p.get("logo"));
        lead.add("images", p.get("images"));
        b.list("leads").add(lead);
        return obj("message", "success");
    }
}
