/*
 * Part of the REST backend stand-in (see Backend.java): my profile and settings (area N). The edits change the
 * signed-in user's record in "users", so the next GET v1/{user_id}/profile (AccountEndpoints) shows them.
 * Request keys are those of the app's model2.UserProfile; answers those of ApiResponse and ImageContainer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.obj;
import static backend.Backend.str;

class ProfileEndpoints {
    private final Backend b;

    ProfileEndpoints(Backend b) {
        this.b = b;
    }

    void register() {
        // PUT v1/{user_id}/about and PUT v1/{user_id}/picture (EditProfileScreen, as CompleteProfileScreen) are
        // served by EntryEndpoints, registered first.
        // EditProfileScreen: the list of mobile numbers (the e-mail is sent back unchanged).
        b.on("PUT", "v1/{user_id}/contact_details", r -> {
            JsonObject user = self(r);
            JsonArray mobile = r.body.has("mobile") ? r.body.getAsJsonArray("mobile") : new JsonArray();
            for (JsonElement e : mobile)
                if (e.getAsString().trim().isEmpty()) throw new Backend.HttpError(400, "mobile is required");
            if (mobile.size() == 0) throw new Backend.HttpError(400, "mobile is required");
            user.addProperty("mobile", mobile.get(0).getAsString());
            user.add("mobiles", mobile);
            return obj("message", "success");
        });
        // The picture of any member (adapters); type is the member type, which doesn't change the answer.
        b.on("GET", "v1/{user_id}/picture", r -> obj("images", user(r).get("images")));
        // ChangePasswordScreen: old_pass must be the current password.
        b.on("PUT", "v1/{user_id}/password", r -> {
            JsonObject user = self(r);
            if (!r.require("old_pass").equals(str(user, "password")))
                throw new Backend.HttpError(400, "wrong password");
            user.addProperty("password", r.require("new_pass"));
            return obj("message", "success");
        });
        // PrivacySettingsScreen: which fields other members see; show_unit is the default unit.
        b.on("PUT", "v1/{user_id}/profile", r -> {
            JsonObject user = self(r);
            for (String key : new String[]{"show_email", "show_mobile", "public_profile", "show_description",
                    "show_profession"})
                if (r.body.has(key)) user.add(key, r.body.get(key));
            if (r.body.has("show_unit")) user.add("show_default_property", r.body.get("show_unit"));
            return obj("message", "success");
        });
    }

    /** The user of the path ("me" or an id): any member for reading. */
    private JsonObject user(Backend.Req r) {
        String id = r.param("user_id");
        return "me".equals(id) ? r.user : b.get("users", id);
    }

    /** The user of the path, who must be the signed-in user: nobody edits another's profile. */
    private JsonObject self(Backend.Req r) {
        JsonObject user = user(r);
        if (user != r.user) throw new Backend.HttpError(403, "not your profile");
        return user;
    }
}
