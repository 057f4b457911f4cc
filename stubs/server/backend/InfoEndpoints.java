/*
 * Part of the REST backend stand-in (see Backend.java): community information and support (area Q).
 *
 * State kept here: "community_pages" (a community's contacts, map, guidelines and support pages: the
 * template_url that the app loads as https://template_url) and "contact_requests" (what the contact-us
 * forms send: community registration, provider service, technical and registration support).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.str;

class InfoEndpoints {
    private static final List<String> PAGE_TYPES = Arrays.asList("contacts", "map", "guidelines", "support");
    private static final List<String> FORM_TYPES = Arrays.asList("community_registration", "provider_service",
            "technical_support", "registration_support");
    private static final String[] FORM_FIELDS = {"type", "name", "contact_number", "position", "email", "location",
            "community_name", "community_id", "description", "company_type", "business_type", "unit_name", "unit_owner"};

    private final Backend b;

    InfoEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        // GET v1/{id}/community is registered in EntryEndpoints (type=terms); it hands the other types to page().
        b.open("POST", "v1/contact", this::contact);
    }

    /** A community's page of the given type (contacts, map, guidelines, support). */
    static Object page(Backend b, JsonObject community, String type) {
        if (!PAGE_TYPES.contains(type)) throw new Backend.HttpError(400, "unknown content type");
        for (JsonElement e : b.list("community_pages")) {
            JsonObject page = e.getAsJsonObject();
            if (str(community, "_id").equals(str(page, "community_id")) && type.equals(str(page, "type")))
                return obj("content", obj("template_url", str(page, "template_url")));
        }
        throw new Backend.HttpError(404, "This community has no " + type + " page");
    }

    /** Stores a contact-us form, whoever sends it (the login screen's form has no token). */
    private Object contact(Backend.Req r) {
        if (!FORM_TYPES.contains(r.require("type"))) throw new Backend.HttpError(400, "unknown form type");
        r.require("name");
        r.require("contact_number");
        if (r.param("community_id") != null) b.get("communities", r.param("community_id"));
        JsonObject form = obj("_id", Backend.newId(), "created_at", System.currentTimeMillis());
        for (String key : FORM_FIELDS)
            if (r.param(key) != null) form.addProperty(key, r.param(key));
        b.list("contact_requests").add(form);
        return obj("message", "success");
    }
}
