/*
 * Part of the REST backend stand-in (see Backend.java): gate, beach and entry passes, QR codes, identity badge (area K).
 *
 * Gate passes live in "gate_passes", beach passes in "beach_passes", entry passes in "entry_passes"; each holds the
 * inviting user, the unit, the invitee {name, pass_type, start_date} and, for gate and beach passes, the URL of its
 * QR image (derived from the pass's id when the pass is answered). The QR images are real PNGs (ZXing) served by the
 * stand-in's image host (Images.java), which the app names without a scheme, as "host:port/qr/ID.png".
 * Identity badges: "identities" links a user to a unit ({user_id, unit_id, qr_content}); identity/byunit answers
 * status_code 0 for a unit without one (the app then refuses to make passes), else 1 with a fresh qr_content (the
 * badge rotates on each refresh). Pass types: "pass_types" per community. Response keys are those of ApiResponse,
 * InvitesResponse (Invitation), BeachPassInvitesResponse (BeachPassUnitInvites, BeachPassInvite),
 * EntryPassesResponse (EntryPass), PassTypesResponse, IdentityResponse and BadgesResponse (QrBadge).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import static backend.Backend.obj;
import static backend.Backend.str;

class PassEndpoints {
    private final Backend b;

    PassEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/identity/byunit", this::badgeOfUnit);
        b.on("GET", "v1/identity/qr", r -> {
            JsonArray badges = new JsonArray();
            for (JsonElement e : b.list("identities"))
                if (str(r.user, "_id").equals(str(e.getAsJsonObject(), "user_id")) && unitLink(r.user, str(e.getAsJsonObject(), "unit_id")) != null)
                    badges.add(badge(r.user, e.getAsJsonObject()));
            return obj("status_code", 1, "message", "success", "identity", badges);
        });
        b.on("GET", "v1/pass/types", r -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : b.list("pass_types"))
                if (str(r.user, "community_id").equals(str(e.getAsJsonObject(), "community_id")))
                    types.add(obj("name", str(e.getAsJsonObject(), "name")));
            return obj("message", "success", "pass_types", types);
        });
        b.on("POST", "v1/qr/code", this::createGatePass);
        b.on("GET", "v1/invites", r -> obj("message", "success", "invites", mine(r, "gate_passes")));
        b.on("DELETE", "v1/remove/visitor", r -> {
            String id = r.require("id");
            for (String collection : new String[]{"gate_passes", "entry_passes"}) {
                JsonObject pass = b.find(collection, "_id", id);
                if (pass == null || !str(r.user, "_id").equals(str(pass, "user_id"))) continue;
                if (pass.get("used").getAsInt() != 0) throw new Backend.HttpError(400, "the pass was used");
                b.list(collection).remove(pass);
                return obj("message", "success");
            }
            throw new Backend.HttpError(404, "no such pass");
        });
        b.on("POST", "v1/beach/pass", this::createBeachPass);
        b.on("GET", "v1/beach/invites", this::beachPasses);
        b.on("PUT", "v1/beach/pass", r -> {
            JsonObject pass = b.find("beach_passes", "_id", r.require("id"));
            if (pass == null || !str(r.user, "_id").equals(str(pass, "user_id"))) throw new Backend.HttpError(404, "no such pass");
            if (pass.get("used").getAsBoolean()) return obj("message", "the pass was used");
            b.list("beach_passes").remove(pass);
            return obj("message", "success");
        });
        b.on("POST", "v1/gate/createInvite", r -> {
            JsonObject unit = ownUnit(r);
            JsonObject pass = obj("_id", Backend.newId(), "user_id", str(r.user, "_id"), "unit_id", str(unit, "_id"),
                    "unit_name", str(unit, "unit_name"), "used", 0, "remarks", r.param("remarks"),
                    "invitee", obj("name", r.require("name"), "start_date", isoDay(r.require("start_date"))));
            b.list("entry_passes").add(pass);
            return obj("message", "success");
        });
        b.on("GET", "v1/gate/getInvitations", r -> obj("message", "success", "invites", mine(r, "entry_passes")));
        b.images.serve("qr/", this::qrImage);
    }

    /** The signed-in user's passes of one collection, in the order they were made (gate and beach passes with their QR image's URL). */
    private JsonArray mine(Backend.Req r, String collection) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list(collection))
            if (str(r.user, "_id").equals(str(e.getAsJsonObject(), "user_id"))) {
                JsonObject pass = e.getAsJsonObject().deepCopy();
                if (!collection.equals("entry_passes")) pass.addProperty("qr_url", qrUrl(str(pass, "_id")));
                out.add(pass);
            }
        return out;
    }

    /** The user's active link to a unit, or null. */
    private static JsonObject unitLink(JsonObject user, String unitId) {
        for (JsonElement e : user.getAsJsonArray("units")) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("unit_id").getAsString().equals(unitId) && "active".equals(str(link, "status"))) return link;
        }
        return null;
    }

    /** The unit the request names, which must be one of the caller's, in the signed-in community. */
    private JsonObject ownUnit(Backend.Req r) {
        String unitId = r.require("unit_id");
        JsonObject unit = b.find("units", "_id", unitId);
        if (unit == null || unitLink(r.user, unitId) == null || !str(unit, "community_id").equals(str(r.user, "community_id")))
            throw new Backend.HttpError(403, "not your unit");
        return unit;
    }

    private JsonObject badge(JsonObject user, JsonObject identity) {
        JsonObject unit = b.get("units", str(identity, "unit_id"));
        return obj("qr_content", str(identity, "qr_content"), "qr_url", "",
                "user", obj("name", str(user, "name"), "image", str(user.getAsJsonObject("images"), "original")),
                "unit", obj("unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name")));
    }

    /** A unit's badge, with a fresh QR content each time: status_code 0 when the unit has none. */
    private Object badgeOfUnit(Backend.Req r) {
        String unitId = r.require("unit_id");
        for (JsonElement e : b.list("identities")) {
            JsonObject identity = e.getAsJsonObject();
            if (str(r.user, "_id").equals(str(identity, "user_id")) && unitId.equals(str(identity, "unit_id"))
                    && unitLink(r.user, unitId) != null) {
                identity.addProperty("qr_content", "ID-" + unitId + "-" + UUID.randomUUID());
                return obj("status_code", 1, "identity", badge(r.user, identity));
            }
        }
        return obj("status_code", 0, "identity", null);
    }

    private Object createGatePass(Backend.Req r) {
        JsonObject unit = ownUnit(r);
        String type = r.require("pass_type");
        boolean known = false;
        for (JsonElement e : b.list("pass_types"))
            known |= type.equals(str(e.getAsJsonObject(), "name")) && str(unit, "community_id").equals(str(e.getAsJsonObject(), "community_id"));
        if (!known) throw new Backend.HttpError(400, "unknown pass type");
        String id = Backend.newId();
        JsonObject pass = obj("_id", id, "user_id", str(r.user, "_id"), "unit_id", str(unit, "_id"),
                "unit_name", str(unit, "unit_name"), "used", 0, "remarks", r.param("remarks"),
                "invitee", obj("name", r.require("name"), "pass_type", type, "start_date", isoDay(r.require("start_date"))));
        b.list("gate_passes").add(pass);
        return obj("message", "success", "url", qrUrl(id));
    }

    /** A beach pass for a day: at most the community's bp_maxInvites per unit and day ("limit reached"). */
    private Object createBeachPass(Backend.Req r) {
        JsonObject unit = ownUnit(r);
        Date day = parseDay(r.require("day"));
        String iso = Backend.isoFormat().format(day);
        JsonObject community = b.get("communities", str(unit, "community_id"));
        int count = 0;
        for (JsonElement e : b.list("beach_passes")) {
            JsonObject p = e.getAsJsonObject();
            if (str(unit, "_id").equals(str(p, "unit_id")) && str(p, "date").substring(0, 10).equals(iso.substring(0, 10))) count++;
        }
        if (count >= community.get("bp_maxInvites").getAsInt()) return obj("message", "success", "result", "limit reached");
        String id = Backend.newId();
        JsonObject pass = obj("_id", id, "user_id", str(r.user, "_id"), "unit_id", str(unit, "_id"),
                "unit", obj("unit_id", str(unit, "_id"), "unit_name", str(unit, "unit_name")),
                "inviter", obj("_id", str(r.user, "_id"), "name", str(r.user, "name")),
                "invitee", obj("name", r.require("name")), "bp_maxInvites", community.get("bp_maxInvites").getAsInt(),
                "uses", 0, "used", false, "code", id.substring(16).toUpperCase(Locale.US), "date", iso, "type", "beach");
        b.list("beach_passes").add(pass);
        return obj("message", "success", "result", qrUrl(id));
    }

    /** The user's beach passes, grouped by unit. */
    private Object beachPasses(Backend.Req r) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : mine(r, "beach_passes")) {
            JsonObject pass = e.getAsJsonObject();
            JsonObject group = null;
            for (JsonElement g : groups)
                if (str(g.getAsJsonObject().getAsJsonObject("unit"), "unit_id").equals(str(pass, "unit_id"))) group = g.getAsJsonObject();
            if (group == null) {
                group = obj("unit", pass.get("unit"), "invites", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("invites").add(pass);
        }
        return obj("message", "success", "invites", groups);
    }

    /** "2027-01-05" as the ISO time the app parses (start of that day, UTC). */
    private static String isoDay(String day) {
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Backend.HttpError(400, "start_date is not a date");
        return day + "T00:00:00.000Z";
    }

    /** The app's Gson writes a Date in its default form ("Jan 5, 2027, 10:00:00 AM"). */
    private static Date parseDay(String text) {
        String t = text.replace('\u202f', ' ');
        for (DateFormat f : new DateFormat[]{DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
                new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US), new SimpleDateFormat("yyyy-MM-dd", Locale.US)}) {
            try {
                return f.parse(t);
            } catch (java.text.ParseException ignored) {
            }
        }
        throw new Backend.HttpError(400, "day is not a date");
    }

    // ---- QR images ----

    private String qrUrl(String id) {
        return b.images.url("qr/" + id + ".png");
    }

    /** The PNG of "ID.png": the pass's QR code, null (404) once the pass is gone. */
    private byte[] qrImage(String name) {
        String id = name.replaceAll("\\.png$", "");
        synchronized (b) {
            for (String collection : new String[]{"gate_passes", "beach_passes"})
                if (b.find(collection, "_id", id) != null) return qrPng(collection + ":" + id);
        }
        return null;
    }

    private static byte[] qrPng(String content) {
        try {
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
