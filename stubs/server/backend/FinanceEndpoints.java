/*
 * Part of the REST backend stand-in (see Backend.java): finance and invoices (area O). Financial categories
 * ("financial_categories", per community "comm_id"), cheques ("cheques", per "unit_id") and invoices ("invoices",
 * per "unit"."unit_id"; "settlement" 1 is a paid one) come from the seed. A financial request (POST
 * financial/request) is stored in "financial_requests" with status "open"; a payment key (POST paymentkey) is
 * stored in "payment_keys" with the amount the app asks to charge. No payment is taken here: an invoice only
 * changes when the seed or a test changes it. Keys are those of the app's models (FinancesResponse,
 * FinancialCategory, model.FinancialRequest, Cheque, InvoicesResponse/InvoiceResponse/model2.Invoice,
 * PaymentResult).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import static backend.Backend.now;
import static backend.Backend.obj;
import static backend.Backend.str;

class FinanceEndpoints {
    private final Backend b;

    FinanceEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        b.on("GET", "v1/financial/categories", r -> {
            JsonArray out = b.where("financial_categories", "comm_id", str(r.user, "community_id"));
            return obj("message", "success", "categories", out);
        });
        b.on("POST", "v1/financial/request", r -> {
            JsonObject category = b.get("financial_categories", r.require("category_id"));
            String unitId = r.require("unit_id");
            ownUnit(r, unitId);
            JsonObject request = obj("_id", Backend.newId(), "category_id", str(category, "_id"),
                    "category_name", r.require("category_name"), "message", r.require("message"),
                    "member_id", str(r.user, "_id"), "username", str(r.user, "name"),
                    "community_id", str(r.user, "community_id"),
                    "unit", obj("unit_id", unitId, "unit_name", str(b.get("units", unitId), "unit_name")),
                    "status", "open", "date", now(), "updated_at", null);
            b.list("financial_requests").add(request);
            return obj("message", "success");
        });
        b.on("GET", "v1/financial/getRequests", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.list("financial_requests")) {
                JsonObject q = e.getAsJsonObject();
                if (str(r.user, "_id").equals(str(q, "member_id")) && str(r.user, "community_id").equals(str(q, "community_id")))
                    out.add(q);
            }
            return obj("message", "success", "requests", out);
        });
        b.on("GET", "v1/financial/getRequestDetails", r -> {
            JsonObject q = b.get("financial_requests", r.require("id"));
            if (!str(r.user, "_id").equals(str(q, "member_id"))) throw new Backend.HttpError(403, "a request of someone else");
            return obj("message", "success", "requests", q);
        });
        b.on("GET", "v1/financial/getCheques", r -> {
            String unitId = r.require("unit_id");
            ownUnit(r, unitId);
            JsonArray out = b.where("cheques", "unit_id", unitId);
            return obj("message", "success", "cheques", out);
        });
        b.on("GET", "v1/financial/getAllInvoices", r -> invoices(r, 0));
        b.on("GET", "v1/financial/getAllInvoicesHistory", r -> invoices(r, 1));
        b.on("GET", "v1/financial/getInvoiceDetails", r -> {
            JsonObject invoice = b.get("invoices", r.require("inv_id"));
            ownUnit(r, str(invoice.getAsJsonObject("unit"), "unit_id"));
            return obj("message", "success", "invoice", invoice);
        });
        b.on("POST", "v1/paymentkey", r -> {
            if (!"invoice".equals(r.require("type"))) throw new Backend.HttpError(400, "unknown payment type");
            JsonObject invoice = b.get("invoices", r.require("id"));
            ownUnit(r, str(invoice.getAsJsonObject("unit"), "unit_id"));
            if (invoice.get("settlement").getAsInt() == 1) throw new Backend.HttpError(400, "the invoice is settled");
            long cents = Long.parseLong(r.require("amount"));
            if (cents <= 0 || cents > Math.round(invoice.get("remaining_amount").getAsDouble() * 100))
                throw new Backend.HttpError(400, "the amount is out of range");
            String token = Backend.newId() + Backend.newId();
            b.list("payment_keys").add(obj("_id", Backend.newId(), "token", token, "amount_cents", cents,
                    "invoice_id", str(invoice, "_id"), "unit_id", r.param("unit_id"), "unit_name", r.param("unit_name"),
                    "beneficiary_id", r.param("beneficiary_id"), "member_id", str(r.user, "_id")));
            return obj("message", "success", "token", token);
        });
    }

    /** The invoices of one of the user's units: unpaid (settlement 0) or paid (settlement 1). */
    private JsonObject invoices(Backend.Req r, int settlement) {
        String unitId = r.require("unit_id");
        ownUnit(r, unitId);
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("invoices")) {
            JsonObject invoice = e.getAsJsonObject();
            if (unitId.equals(str(invoice.getAsJsonObject("unit"), "unit_id")) && invoice.get("settlement").getAsInt() == settlement)
                out.add(invoice);
        }
        return obj("message", "success", "invoices", out);
    }

    private static void ownUnit(Backend.Req r, String unitId) {
        for (JsonElement e : r.user.getAsJsonArray("units"))
            if (unitId.equals(str(e.getAsJsonObject(), "unit_id"))) return;
        throw new Backend.HttpError(403, "not a unit of this user");
    }

}
