/*
 * Keeps the signed-in user's profile, tokens, community branding, counters, location and schedule
 * settings in one private SharedPreferences file named "UserDataConf", read and written through
 * paired accessors keyed by fixed strings. Only the constructor assigns the static file handle, so
 * a UserPrefs must be constructed with a Context before any static accessor runs; until then every
 * accessor throws a NullPointerException. Every setter writes through apply(), which updates the
 * in-memory values at once and saves to disk in the background. Lists of Unit and DayValue are
 * stored as Gson JSON strings and decoded with a TypeToken on read.
 */
package com.garnolio.main.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnolio.main.model.DayValue;
import com.garnolio.main.model.Unit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserPrefs {
    /**
     * Shared by every instance and every static method; each new UserPrefs reassigns it, and a
     * failed lookup leaves the earlier value, which is null on first use.
     */
    private static SharedPreferences prefs;

    /**
     * Any exception from getSharedPreferences is printed and swallowed, so construction never
     * fails but the static field may still be null afterwards.
     */
    public UserPrefs(Context context) {
        try {
            prefs = context.getSharedPreferences("UserDataConf", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ever writes true under "isLanguageSelected"; the chosen language itself goes through
     * setLanguageSelected under a separate key.
     */
    public void markLanguageSelected(){
        prefs.edit().putBoolean("isLanguageSelected", true).apply();
    }

    /**
     * Instance method reading the key that the static setUserPermissions writes; false until
     * something sets it.
     */
    public boolean isUserPermissions() {
        return prefs.getBoolean("user_permissions", false);
    }

    /**
     * Instance setter paired with the static getUserId, so storing the id needs a UserPrefs
     * reference but reading it does not.
     */
    public void setUserId(String id){
        prefs.edit().putString("user_id", id).apply();
    }

    public static String getUserId() {
        // Returns "" when no id is stored, as most String getters here do, so callers should test
        // for an empty string rather than null.
        return prefs.getString("user_id", "");
    }

    public static void setUserPermissions(boolean user_permissions) {
        prefs.edit().putBoolean("user_permissions", user_permissions).apply();
    }

    public static void setUserType(String type) {
        prefs.edit().putString("user_type", type).apply();
    }

    public static String getUserType() {
        return prefs.getString("user_type", "");
    }

    public static void setMemberType(boolean type) {
        prefs.edit().putBoolean("member_type", type).apply();
    }

    public static boolean isMemberType() {
        return prefs.getBoolean("member_type", false);
    }

    public static void setPrimaryTenant(boolean primaryTenant) {
        prefs.edit().putBoolean("primary_tenant", primaryTenant).apply();
    }

    public static boolean isPrimaryTenant() {
        return prefs.getBoolean("primary_tenant", false);
    }

    public static void setResident(boolean resident) {
        prefs.edit().putBoolean("resident", resident).apply();
    }

    public static boolean isResident() {
        return prefs.getBoolean("resident", false);
    }

    public static void setUserSocialStatus(int status) {
        prefs.edit().putInt("user_social_status", status).apply();
    }

    /**
     * Reads the int that setUserSocialStatus writes under "user_social_status"; 0 when it was
     * never set.
     */
    public static int getUserFlags() {
        return prefs.getInt("user_social_status", 0);
    }

    public static void setUserGender(String gender) {
        prefs.edit().putString("user_gender", gender).apply();
    }

    public static String getUserGender() {
        return prefs.getString("user_gender", "");
    }

    public static void setUserMobile(String mobile) {
        prefs.edit().putString("user_mobile", mobile).apply();
    }

    public static String getUserMobile() {
        return prefs.getString("user_mobile", "");
    }

    public static void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public static String getEmail() {
        return prefs.getString("email", "");
    }

    public static void setName(String name) {
        prefs.edit().putString("name", name).apply();
    }

    public static String getName() {
        return prefs.getString("name", "");
    }


    /**
     * An empty result from the matching getter means no access token has been saved; the refresh
     * token below follows the same rule.
     */
    public static void setAccessToken(String accessToken) {
        prefs.edit().putString("access_token", accessToken).apply();
    }

    public static String getAccessToken() {
        return prefs.getString("access_token", "");
    }


    public static void setRefreshToken(String refreshToken) {
        prefs.edit().putString("refresh_token", refreshToken).apply();
    }

    public static String getRefreshToken() {
        return prefs.getString("refresh_token", "");
    }

    public static void setUserPassword(String userPass) {
        prefs.edit().putString("user_password", userPass).apply();
    }

    public static String getUserPassword() {
        return prefs.getString("user_password", "");
    }

    public static void setUserPass(String userPass) {
        prefs.edit().putString("user_pass", userPass).apply();
    }

    /**
     * Not backed by the preferences file: each call asks Firebase Instance ID for its current
     * token, so no setter in this class affects the result.
     */
    public static String getFirebaseToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
    public static void setMerchantId(String merchantId) {
        prefs.edit().putString("merchant_id", merchantId).apply();
    }

    public static String getMerchantId() {
        return prefs.getString("merchant_id", "");
    }

    public static void setMerchantName(String merchantName) {
        prefs.edit().putString("merchant_name", merchantName).apply();
    }


    public static void setMerchantImage(String merchantImage) {
        prefs.edit().putString("merchant_image", merchantImage).apply();
    }

    public static void setMerchantOrderData(String MerchantOrderData) {
        prefs.edit().putString("merchant_order_data", MerchantOrderData).apply();
    }

    public static String getMerchantOrderData() {
        return prefs.getString("merchant_order_data", "");
    }

    public static void setServiceOrderData(String ServiceOrderData) {
        prefs.edit().putString("service_order_data", ServiceOrderData).apply();
    }

    public static String getServiceOrderData() {
        return prefs.getString("service_order_data", "");
    }

    public static void setRateOrderId(String id) {
        prefs.edit().putString("rate_order_id", id).apply();
    }

    public static String getRateOrderId() {
        return prefs.getString("rate_order_id", "");
    }

    /**
     * Stored as an int, so the getter returns 0 when no notification id was saved.
     */
    public static void setRateOrderNotificationId(int id) {
        prefs.edit().putInt("rate_order_notification_id", id).apply();
    }

    public static int getRateOrderNotificationId() {
        return prefs.getInt("rate_order_notification_id", 0);
    }


    public static void setCommunityId(String id) {
        prefs.edit().putString("community_id", id).apply();
    }

    public static String getCommunityId() {
        return prefs.getString("community_id", "");
    }


    public static void setCommunityName(String name) {
        prefs.edit().putString("community_name", name).apply();
    }

    public static String getCommunityName() {
        return prefs.getString("community_name", "");
    }

    public static void setCommunityLogo(String logo) {
        prefs.edit().putString("community_logo", logo).apply();
    }

    public static String getCommunityLogo() {
        return prefs.getString("community_logo", "");
    }

    public static void setCommunityDistrict(String distId) {
        prefs.edit().putString("community_district", distId).apply();
    }

    public static String getCommunityDistrict() {
        return prefs.getString("community_district", "");
    }

    public static void setHeaderTextColor(String headerColor) {
        prefs.edit().putString("header_text_color", headerColor).apply();
    }

    public static String getHeaderTextColor() {
        // Falls back to a fixed color string when no community color was saved, so an unset
        // preference still yields a color value; getHeaderBgColor does the same with its own
        // default.
        return prefs.getString("header_text_color", "#ffffff");
    }

    public static void setHeaderBgColor(String headerColor) {
        prefs.edit().putString("header_bg_color", headerColor).apply();
    }

    public static String getHeaderBgColor() {
        return prefs.getString("header_bg_color", "#1976d2");
    }

    public static void setNavColor(String navColor) {
        prefs.edit().putString("nav_color", navColor).apply();
    }

    public static void setMenuColor(String menuColor) {
        prefs.edit().putString("menu_color", menuColor).apply();
    }

    public static void setMenuColorText(String menuColorText) {
        prefs.edit().putString("menu_color_text", menuColorText).apply();
    }

    public static void setBottomColorText(String bottomColorText) {
        prefs.edit().putString("bottom_color_text", bottomColorText).apply();
    }

    public static void setPlusMenuColor(String plusMenuColor) {
        prefs.edit().putString("plus_menu_color", plusMenuColor).apply();
    }

    public static String getMapUrl() {
        return prefs.getString("map_url", "");
    }

    public static void setMapUrl(String mapUrl) {
        prefs.edit().putString("map_url", mapUrl).apply();
    }

    public static String getSupportUrl() {
        return prefs.getString("support_url", "");
    }

    public static void setSupportUrl(String supportUrl) {
        prefs.edit().putString("support_url", supportUrl).apply();
    }

    public static void setContactsUrl(String contactsUrl) {
        prefs.edit().putString("contacts_url", contactsUrl).apply();
    }

    public static String getContactsUrl() {
        return prefs.getString("contacts_url", "");
    }

    /**
     * Counters are stored as absolute values, not increments; callers read, change and write back,
     * and an unset counter reads as 0.
     */
    public static void setNotificationCounter(int notificationCounter) {
        prefs.edit().putInt("notification_counter", notificationCounter).apply();
    }

    public static int getNotificationCounter() {
        return prefs.getInt("notification_counter", 0);
    }

    public static void setMessageCounter(int messageCounter) {
        prefs.edit().putInt("message_counter", messageCounter).apply();
    }

    public static int getMessageCounter() {
        return prefs.getInt("message_counter", 0);
    }

    public static void setLocationLat(String lat) {
        prefs.edit().putString("location_lat", lat).apply();
    }

    /**
     * Coordinates are saved as text; a stored value that does not parse as a double is printed and
     * turns into 0, the same result as an unset key with its "0.0" default.
     */
    public static double getLocationLat() {
        try {
            return Double.parseDouble(prefs.getString("location_lat", "0.0"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static void setLocationLong(String lon) {
        prefs.edit().putString("location_long", lon).apply();
    }

    public static double getLocationLong() {
        try {
            return Double.parseDouble(prefs.getString("location_long", "0.0"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static void setLocationRadius(String r) {
        prefs.edit().putString("location_radius", r).apply();
    }

    /**
     * Unlike the latitude and longitude getters, a stored value that does not parse makes
     * Double.parseDouble throw NumberFormatException to the caller; an unset key yields 0.0.
     */
    public static double getLocationRadius() {
        return Double.parseDouble(prefs.getString("location_radius", "0.0"));
    }

    public static void setPublicAreaUrl(String url) {
        prefs.edit().putString("public_area_url", url).apply();
    }

    public static String getPublicAreaUrl() {
        // Defaults to null rather than "", so callers must null-check before using the URL.
        return prefs.getString("public_area_url", null);
    }

    public static void setPublicAreaUrlVersion(int v) {
        prefs.edit().putInt("public_area_url_version", v).apply();
    }

    /**
     * Version number kept next to the public area URL; 0 when no version was ever stored.
     */
    public static int getPublicAreaUrlVersion() {
        return prefs.getInt("public_area_url_version", 0);
    }

    public static void setCommSettings(int commSettings) {
        prefs.edit().putInt("comm_settings", commSettings).apply();
    }

    public static int getCommSettings() {
        return prefs.getInt("comm_settings", 0);
    }

    public static void setProperty(String property) {
        prefs.edit().putString("property", property).apply();
    }

    public static String getProperty() {
        return prefs.getString("property", "");
    }

    /**
     * Serializes the whole list into one JSON string, so each call replaces the previously stored
     * list; a null list is written as the JSON text null.
     */
    public static void setPropertyObject(List<Unit> units) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(units);
        prefs.edit().putString("propertyObject", jsonString).apply();
    }

    /**
     * The anonymous TypeToken subclass keeps the List<Unit> element type at runtime so Gson builds
     * Unit objects; with nothing stored the "" default makes Gson return null, and malformed JSON
     * makes fromJson throw JsonSyntaxException.
     */
    public static List<Unit> getPropertyObject() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Unit>>(){}.getType();
        String json = prefs.getString("propertyObject", "");
        return gson.fromJson(json, listType);
    }

    public static void setPropertyId(String property) {
        prefs.edit().putString("property_id", property).apply();
    }

    public static String getPropertyId() {
        return prefs.getString("property_id", "");
    }

    public static void setNotificationId(String notificationId) {
        prefs.edit().putString("notification_id", notificationId).apply();
    }

    public static void setNotificationIndex(int index) {
        prefs.edit().putInt("notification_index", index).apply();
    }

    public static void setCommunitiesList(String list) {
        prefs.edit().putString("communities_list", list).apply();
    }

    public static String getCommunitiesList() {
        return prefs.getString("communities_list", "");
    }

    public static void setCommunitiesListIds(String list) {
        prefs.edit().putString("communities_list_ids", list).apply();
    }

    public static String getCommunitiesListIds() {
        return prefs.getString("communities_list_ids", "");
    }

    public static void setCommunitiesStates(String list) {
        prefs.edit().putString("communities_states", list).apply();
    }

    public static String getCommunitiesStates() {
        return prefs.getString("communities_states", "");
    }

    public static void setMaxDays(int max_days) {
        prefs.edit().putInt("max_days", max_days).apply();
    }

    public static int getMaxDays() {
        // Defaults to 7 when no limit was saved; getGpMaxDays uses its own key "gp_maxDays" and
        // defaults to 3.
        return prefs.getInt("max_days", 7);
    }

    public static void setGpMaxDays(int gp_max_days) {
        prefs.edit().putInt("gp_maxDays", gp_max_days).apply();
    }

    public static int getGpMaxDays() {
        return prefs.getInt("gp_maxDays", 3);
    }

    public static void setReopenLimits(int rl) {
        prefs.edit().putInt("reopen_limits", rl).apply();
    }

    public static int getReopenLimits() {
        return prefs.getInt("reopen_limits", 0);
    }


    public static void setCatList(String catList) {
        prefs.edit().putString("cat_list", catList).apply();
    }

    public static void setSaved(boolean isSaved) {
        prefs.edit().putBoolean("saved", isSaved).apply();
    }

    public static boolean isSaved() {
        return prefs.getBoolean("saved", false);
    }

    public static void setRateOrderFlag(boolean rateOrderFlag) {
        prefs.edit().putBoolean("rate_order_flag", rateOrderFlag).apply();
    }

    public static boolean isRateOrderFlag() {
        return prefs.getBoolean("rate_order_flag", false);
    }

    public static void setRateOrderMerchantName(String name) {
        prefs.edit().putString("rate_order_merchant_name", name).apply();
    }

    public static String getRateOrderMerchantName() {
        return prefs.getString("rate_order_merchant_name", "");
    }

    public static void setResizedProfile(String resizedProfile) {
        prefs.edit().putString("resized_profile", resizedProfile).apply();
    }

    public static String getResizedProfile() {
        return prefs.getString("resized_profile", "");
    }

    public static void setOriginalProfile(String originalProfile) {
        prefs.edit().putString("original_profile", originalProfile).apply();
    }

    public static String getOriginalProfile() {
        return prefs.getString("original_profile", "");
    }

    public static String getPolicesUrl() {
        return prefs.getString("polices_url", "");
    }

    public static void setPolicesUrl(String policesUrl) {
        prefs.edit().putString("polices_url", policesUrl).apply();
    }

    public static boolean isFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstLaunch(false) is called.
        return prefs.getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(boolean firstLogin) {
        prefs.edit().putBoolean("first_launch", firstLogin).apply();
    }

    /**
     * The beach and gate schedules use separate keys with the same JSON encoding, so each getter
     * decodes only what its own setter wrote.
     */
    public static void setBeachPassSchedule(ArrayList<DayValue> beachPassSchedule) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(beachPassSchedule);
        prefs.edit().putString("beach_passSchedule", jsonString).apply();
    }

    public static void setGatePassSchedule(ArrayList<DayValue> gatePassSchedule) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(gatePassSchedule);
        prefs.edit().putString("gate_passSchedule", jsonString).apply();
    }

    /**
     * Returns null when nothing was saved, otherwise a new list decoded from the stored JSON;
     * changing that list does not change the stored value until a setter runs again.
     */
    public static ArrayList<DayValue> getBeachPassSchedule() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<DayValue>>(){}.getType();
        String json = prefs.getString("beach_passSchedule", "");
        return gson.fromJson(json, type);
    }

    public static ArrayList<DayValue> getGatePassSchedule() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<DayValue>>(){}.getType();
        String json = prefs.getString("gate_passSchedule", "");
        return gson.fromJson(json, type);
    }

    /**
     * Any exception while reading is swallowed and the result stays false, the same as an absent
     * key; this covers a NullPointerException before construction or a ClassCastException if the
     * key holds a non-boolean.
     */
    public static boolean isFirstLogin() {
        boolean val = false;
        try {
            val = prefs.getBoolean("isFirstLogin", false);
        }catch (Exception e){

        }

        return val;
    }

    public static void setFirstLogin(boolean firstLogin) {
        prefs.edit().putBoolean("isFirstLogin", firstLogin).apply();
    }

    /**
     * Instance method, unlike most setters here, so it needs a UserPrefs reference;
     * markLanguageSelected separately records that a choice was made.
     */
    public void setLanguageSelected(String lang) {
        prefs.edit().putString("language_selected", lang).apply();
    }

    /** The language picked in EditProfileScreen, or "" when none was picked. */
    public String getLanguageSelected() {
        return prefs.getString("language_selected", "");
    }
}
