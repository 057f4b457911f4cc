/*
 * Builds and maintains the signed-in user's session in preference storage and keeps it in step
 * with the server. Login and account-switch responses go through saveLoginData, which wipes stored
 * data with clearUserData and then writes tokens, units, theme, merchant data and community lists
 * through the statically imported UserPrefs setters. fetchProfile pulls the current profile and
 * hands it to applyProfile; on a 401 it calls refreshToken2, which stores fresh tokens through
 * saveTokens before the profile request is retried. Both the UserPrefs setters and direct edits of
 * the "UserDataConf" preferences change the stored session. The remaining static helpers load
 * images with Glide, broadcast badge counts and local events, and fill unit spinners from the
 * stored unit list.
 */
package com.garnolio.main.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.database.ChatDatabaseHelper;
import com.garnolio.main.database.ContactsDatabaseHelper;
import com.garnolio.main.database.InboxDatabaseHelper;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model2.RefreshTokenRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.AccountInfo;
import com.garnolio.main.model.CommunityMember;
import com.garnolio.main.model.DayValue;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.Unit;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.services.NotificationSync;
import com.garnolio.main.state.AppState;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.garnolio.main.prefs.UserPrefs.*;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most members are static and take a Context argument; only showVerifyPrompt, applyProfile and
 * switchCommunity use the Context held by an instance.
 */
public class SessionManager {


    /**
     * These three lists are parallel: index i of each describes the same community. applyProfile
     * appends to them and never clears them, which is why fetchProfile builds a new instance for
     * every profile it applies.
     */
    private final List<String> communityNames = new ArrayList<>();
    private final List<String> communityIds = new ArrayList<>();
    private final List<String> communityStatuses = new ArrayList<>();

    /**
     * Used by the instance methods for string resources, the "UserDataConf" preferences and
     * broadcasts.
     */
    Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Switches account without a progress dialog, so an error has no visible effect.
     */
    public static void switchAccount3(String communityId, final Context context, final boolean openMain) {
        switchAccount3(communityId, context, openMain, null);
    }

    /**
     * Sends the current access token and the target community id; the request runs on the io
     * scheduler and the callbacks run on the main thread. The main page is opened, or the AppState
     * flag set, before the response is checked, and session data is saved only when the message is
     * exactly "success".
     */
    private static void switchAccount3(String communityId, final Context context, final boolean openMain, final ProgressDialog progressDialog) {
        ApiClient.getAuth().switchAccount(getAccessToken(), communityId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new rx.Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error toast is inside the dialog check, so callers that pass no
                        // dialog, or whose dialog is already gone, get neither a dismissal nor a
                        // toast.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            Toast.makeText(context, context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (openMain) {
                            new UiHelper(context).openMainPage();
                        } else {
                            AppState.setFlag(Boolean.TRUE);
                        }
                        if (response.message.equals("success")) {
                            // saveSessionData rebuilds the whole session from this response,
                            // wiping earlier user data first. The pass schedules are stored
                            // afterwards, so the wipe cannot remove them.
                            saveSessionData(response, context);
                            setGatePassSchedule(response.gate_passSchedule);
                            setBeachPassSchedule(response.beach_passSchedule);
                        }
                    }
                });
    }

    /**
     * Every nested object read here without a null check (properties, default_property, images,
     * communities, and communityTheme when verified) must be present; otherwise the exception
     * reaches handleLogin, which catches it. Fields written before the exception stay stored.
     */
    private static void saveLoginData(LoginResponse response, String email, String password, String username, Context context) {
        // Clearing first means any field this response does not supply stays unset, rather than
        // keeping the previous account's value.
        clearUserData(context);
        String accessToken = response.accessToken;
        String refreshToken = response.refreshToken;
        String property = response.properties.default_property.unit_name;
        String propertyId = response.properties.default_property.unit_id;
        List<Unit> propertyObjectList = new ArrayList<>();
        AppLogger.debugFormat("isFirstLogin", response.firstLogin);

        // Keeps units whose member type is 0 to 3 and whose status is "active". Example: types and
        // statuses [0 active, 5 active, 2 inactive, 1 active] keep the first and fourth units. The
        // per-item try means a unit with a null status is skipped and the loop goes on.
        for (int i = 0; i < response.properties.propertyItems.size(); i++) {

            try {
                Unit item = response.properties.propertyItems.get(i);
                if (item.memberType == Integer.parseInt("0") ||
                        item.memberType == Integer.parseInt("2") ||
                        item.memberType == Integer.parseInt("1") ||
                        item.memberType == Integer.parseInt("3")) {
                    if (item.status.equals("active")) {
                        propertyObjectList.add(response.properties.propertyItems.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // the first active unit decides the user type
        String memberType = null;
        // Picks the user type from the first active unit in response order. Example: [3 active, 0
        // active] gives "Secondary Tenant" because the loop breaks at the first match. Types 0, 1
        // and 2 also set their own flag, while type 3 sets only the label. This loop has no try,
        // so an exception here leaves the method.
        for (int i = 0; i < response.properties.propertyItems.size(); i++) {
            Unit item = response.properties.propertyItems.get(i);
            if (item.memberType == Integer.parseInt("0") && item.status.equals("active")) {
                memberType = "Owner";
                setMemberType(true);
                break;
            } else if (item.memberType == Integer.parseInt("1") && item.status.equals("active")) {
                memberType = "Resident";
                setResident(true);
                break;
            } else if (item.memberType == Integer.parseInt("2") && item.status.equals("active")) {
                memberType = "Primary Tenant";
                setPrimaryTenant(true);
                break;
            } else if (item.memberType == Integer.parseInt("3") && item.status.equals("active")) {
                memberType = "Secondary Tenant";
                break;
            }
        }
        // With no active unit, user_type and the property object keep the values clearUserData
        // removed.
        if (memberType != null)
            setUserType(memberType);
        if (propertyObjectList.size() > 0)
            setPropertyObject(propertyObjectList);

        // The theme colours are written only for verified responses; comm_settings is always
        // written.
        applyCommunityTheme(response);
        String communityId = response.communityId;
        setName(username);
        setUserPassword(password);
        setAccessToken(accessToken);
        setRefreshToken(refreshToken);
        setCommunityId(communityId);
        setProperty(property);
        // Only the first mobile number is kept, so an empty mobile list throws here.
        if (response.phones != null)
            setUserMobile(response.phones.mobile.get(0));
        setOriginalProfile(response.images.original);
        setResizedProfile(response.images.resized_160Url);
        setEmail(email);
        setCommunityName(response.communityName);
        setCommunityDistrict(response.communityName);
        setReopenLimits(response.reOpenClosedRequestsLimit);

        // The member id is held by the application's data manager, not by a UserPrefs setter.
        iCommunity.getInstance().getDataManager().setUserId(response.member_id);
        setPropertyId(propertyId);
        setMaxDays(response.bp_maxDays);
        setGpMaxDays(response.gp_maxDays);
        setUserSocialStatus(response.socialStatus);
        setCommunityLogo(response.communityImage);
        setFirstLogin(response.firstLogin);
        setLocationLat(response.latitude);
        setLocationLong(response.longitude);
        setLocationRadius(response.radius);
        if (response.merchantData != null) {
            setMerchantId(response.merchantData.merchantIdentifier);
            if (response.merchantData.images != null)
                setMerchantImage(response.merchantData.images.original);
            setMerchantName(response.merchantData.merchantName);
        }
        // Only verified users get permissions, the logged-in flag and a notification sync.
        // Unverified users still have their tokens and profile stored.
        if (response.verified) {
            setUserPermissions(true);
            iCommunity.getInstance().setLoggedIn(true);
            NotificationSync.syncNotifications(context);
        } else {
            setUserPermissions(false);
        }
        // Stores the comma-joined community lists. saveSessionData calls this again after this
        // method returns.
        saveCommunities(response);
    }

    /**
     * Logs the user out locally. It removes every session key from "UserDataConf", each with its
     * own editor, resets the launcher badge, empties the contacts, chat and inbox databases, and
     * clears the Volley cache. Each apply updates the in-memory preferences at once, so reads
     * right after this call already see the removed keys.
     */
    public static void clearUserData(Context context) {

        SharedPreferences sp = context.getSharedPreferences("UserDataConf", 0);


        sp.edit().remove("access_token").apply();
        sp.edit().remove("user_password").apply();
        sp.edit().remove("refresh_token").apply();
        sp.edit().remove("notification_time").apply();
        sp.edit().remove("message_counter").apply();
        sp.edit().remove("notification_counter").apply();
        sp.edit().remove("notification_id").apply();
        sp.edit().remove("original_profile").apply();
        sp.edit().remove("resized_profile").apply();
        sp.edit().remove("saved").apply();
        sp.edit().remove("user_id").apply();
        sp.edit().remove("user_CommunityPermissions").apply();
        sp.edit().remove("community_id").apply();
        sp.edit().remove("community_name").apply();

        sp.edit().remove("cat_list").apply();
        sp.edit().remove("services_list").apply();
        sp.edit().remove("comm_settings").apply();
        sp.edit().remove("contacts_url").apply();
        sp.edit().remove("map_url").apply();
        sp.edit().remove("polices_url").apply();
        sp.edit().remove("support_url").apply();


        sp.edit().remove("device_token").apply();
        sp.edit().remove("language").apply();
        sp.edit().remove("property").apply();
        sp.edit().remove("property_id").apply();
        sp.edit().remove("neighbors_on").apply();
        sp.edit().remove("discussion_on").apply();
        sp.edit().remove("recommendations_on").apply();
        sp.edit().remove("classifieds_on").apply();
        sp.edit().remove("contacts_on").apply();
        sp.edit().remove("map_on").apply();
        sp.edit().remove("guidelines_on").apply();
        sp.edit().remove("post_issues_on").apply();
        sp.edit().remove("post_events_on").apply();
        sp.edit().remove("post_requests_on").apply();
        sp.edit().remove("announcements_on").apply();
        sp.edit().remove("view_bl_on").apply();
        sp.edit().remove("review_bl_on").apply();
        sp.edit().remove("unit_owner").apply();
        sp.edit().remove("theme").apply();

        sp.edit().remove("nav_color_text").apply();
        sp.edit().remove("menu_color_text").apply();
        sp.edit().remove("menu_color").apply();
        sp.edit().remove("nav_color").apply();
        sp.edit().remove("nav_color").apply();
        sp.edit().remove("header_text_color").apply();
        sp.edit().remove("header_bg_color").apply();


        sp.edit().remove("communities_list").apply();
        sp.edit().remove("communities_list_ids").apply();
        sp.edit().remove("compounds_state").apply();
        sp.edit().remove("communities_states").apply();
        sp.edit().remove("plus_menu_color").apply();
        sp.edit().remove("reopen_limits").apply();
        sp.edit().remove("propertyObject").apply();
        sp.edit().remove("member_type").apply();
        sp.edit().remove("comm_settings").apply();
        sp.edit().remove("resident").apply();
        sp.edit().remove("location_lat").apply();
        sp.edit().remove("location_long").apply();
        sp.edit().remove("location_radius").apply();
        sp.edit().remove("merchant_image").apply();
        sp.edit().remove("merchant_id").apply();
        sp.edit().remove("merchant_name").apply();
        sp.edit().remove("merchant_order_data").apply();
        sp.edit().remove("community_district").apply();
        sp.edit().remove("user_type").apply();
        sp.edit().remove("user_gender").apply();
        sp.edit().remove("user_mobile").apply();

        // Zero count with empty type and id; this does nothing if no launcher activity for this
        // package is found.
        updateBadgeCount(context, 0, "", "");


        sp.edit().apply();
        new ContactsDatabaseHelper(context).clearContacts();
        new ChatDatabaseHelper(context).clearChats();
        new InboxDatabaseHelper(context).clearInbox();

        new InboxDatabaseHelper(context).clearInbox();
        new ChatDatabaseHelper(context).clearChats();
        try {
            // A new request queue is built only to reach its cache. Any exception is caught, so a
            // failed cache clear does not stop the logout.
            com.android.volley.toolbox.Volley.newRequestQueue(context).getCache().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a token refresh fails: the user is told that login is needed and sent to the
     * home screen.
     */
    private static void showLoginRequired(Context context) {
        Toast.makeText(context, context.getString(R.string.need_to_login), Toast.LENGTH_SHORT).show();
        UiHelper.openHome(context);
    }


    /**
     * Asks the package manager for every MAIN/LAUNCHER activity and returns the first one whose
     * package matches this app. Returns null when none matches, which makes updateBadgeCount skip
     * its broadcast.
     */
    private static String getLauncherActivityName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }

        return null;
    }


    /**
     * Loads the "me" profile with the stored access token and applies it through a fresh
     * SessionManager, so the instance lists start empty. On a 401 the token is refreshed and the
     * whole fetch runs again.
     */
    public static void fetchProfile(final Context context) {
        ApiClient.getProfile().getProfile("me", UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new rx.Subscriber<AccountInfo>() {
                    @Override
                    public void onNext(AccountInfo response) {
                        SessionManager man = new SessionManager(context);
                        man.applyProfile(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // handelErrorCodes returns the HTTP status code that decides the branch;
                        // only 401 starts a refresh.
                        if (ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false) == 401) {

                            // A refresh failure is already handled inside refreshToken2
                            // (login-required toast and home screen), so this subscriber's onError
                            // does nothing. Only onNext is ever forwarded to it.
                            SessionManager.refreshToken2(new rx.Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    fetchProfile(context);
                                }
                            }, context);

                        } else {
                            // Any other error shows a generic toast and returns the user to the
                            // main page.
                            Toast.makeText(context, context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            UiHelper uiHelper = new UiHelper(context);
                            uiHelper.openMainPage();
                        }
                    }
                });

    }


    /**
     * With a saved session, the current user's own image comes from the stored resized profile
     * path; a stored value of two characters or fewer leaves the view unchanged. For another
     * person, the value returned by findNameByKey is used as the image path when it is longer than
     * one character. In every other case SocialRepository loads the image.
     */
    public static void loadProfileImage(String personId, String image, CircleImageView profileImage, Context context) {
        if (UserPrefs.isSaved()) {

            if (personId.equals(UserPrefs.getUserId())) {
                String resized_profile = UserPrefs.getResizedProfile();
                if (resized_profile.length() <= 2)
                    return;
                image = UserPrefs.getResizedProfile();
            } else if (UiHelper.findNameByKey(personId, context).length() > 1) {
                image = UiHelper.findNameByKey(personId, context);
            } else {
                SocialRepository.setProfileImage(personId, image, context, profileImage, null);
                return;
            }

            loadCircleImage(context, profileImage, image);
        } else {
            SocialRepository.setProfileImage(personId, image, context, profileImage, null);
        }
    }

    /**
     * Returns map.get(key) when the key is present and null otherwise. With an empty map the loop
     * never runs, so the result is null.
     */
    public static String lookupMapValue(HashMap<String, String> map, String key) {

        String value = null;
        for (int i = 0; i < map.size(); i++) {
            if (map.containsKey(key))
                value = map.get(key);
        }
        return value;
    }

    /**
     * The URL is the image_base_url string resource followed by the image path. Glide shows the
     * user_default placeholder, caches the source on disk, skips the fade animation and shows a
     * 10% thumbnail first.
     */
    public static void loadImage(Context context, ImageView profileImage, String image) {

        com.bumptech.glide.BitmapRequestBuilder glideRequest = com.bumptech.glide.Glide.with(context)
                .load(context.getResources().getString(R.string.image_base_url) + image)
                .asBitmap();
        glideRequest.placeholder(R.drawable.user_default);
        glideRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        glideRequest.dontAnimate();
        glideRequest.thumbnail(0.1f);
        glideRequest.into(profileImage);
    }

    /**
     * Same request as loadImage but without the thumbnail, drawn into a circular view.
     */
    public static void loadCircleImage(Context context, CircleImageView profileImage, String image) {

        com.bumptech.glide.BitmapRequestBuilder glideRequest = com.bumptech.glide.Glide.with(context)
                .load(context.getResources().getString(R.string.image_base_url) + image)
                .asBitmap();
        glideRequest.placeholder(R.drawable.user_default);
        glideRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        glideRequest.dontAnimate();
        glideRequest.into(profileImage);
    }

    /**
     * Broadcasts the BADGE_COUNT_UPDATE action with the count, the notification type and thread
     * id, and this app's package and launcher class name, so a receiver can tell which icon to
     * badge.
     */
    public static void updateBadgeCount(Context context, int count, String notificationType, String notificationId) {

        String launcherActivityName = getLauncherActivityName(context);

        if (launcherActivityName == null) {
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("type", notificationType);
        intent.putExtra("threadId", notificationId);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherActivityName);
        context.sendBroadcast(intent);
    }


    /**
     * Builds a refresh_token grant from the stored refresh token, push token, community id and
     * community name. On success it saves the new tokens, then passes only the response to the
     * caller's onNext; the caller's onCompleted and onError are never called. On failure it shows
     * the login-required message.
     */
    public static void refreshToken2(final rx.Subscriber<LoginResponse> onNext, final Context context) {
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.setClient_id("YOUR_CLIENT_ID");
        request.setClient_secret("YOUR_CLIENT_SECRET");
        request.setGrant_type("refresh_token");
        request.setRefresh_token(getRefreshToken());
        request.setDevice_token(getFirebaseToken());
        request.setCommunity_id(getCommunityId());
        request.setCommunity_name(UserPrefs.getCommunityName());
        request.setPlatform("android");

        ApiClient.getAuth().refreshToken(request).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new rx.Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoginRequired(context);
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        // Tokens are saved before the caller is notified, so a retried request
                        // that reads getAccessToken gets the new token.
                        saveTokens(loginResponse);
                        onNext.onNext(loginResponse);
                    }

                });

    }

    /**
     * Stores both tokens and returns the new access token for callers that use it directly.
     */
    static String saveTokens(LoginResponse loginResponse) {
        String accessToken = loginResponse.accessToken;
        String refreshToken = loginResponse.refreshToken;
        setRefreshToken(refreshToken);
        setAccessToken(accessToken);
        return accessToken;
    }

    /**
     * Deletes the plain files directly inside the "iCommunity" folder on external storage.
     * File.delete does not remove non-empty subfolders, so those stay. A null listing or any other
     * exception is caught and only printed.
     */
    public static void clearExternalFolder() {

        try {
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/iCommunity");
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String aChildren : children) {
                    File file = new File(dir, aChildren);
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBeachPassSchedule(ArrayList<DayValue> beach_passSchedule) {
        UserPrefs.setBeachPassSchedule(beach_passSchedule);
    }

    public static void setGatePassSchedule(ArrayList<DayValue> gate_passSchedule) {
        UserPrefs.setGatePassSchedule(gate_passSchedule);
    }

    /**
     * Maps the arguments onto saveLoginData: userName is stored as the email and
     * loginResponse.name as the display name. Any exception while saving is caught and shown as a
     * generic error toast.
     */
    public static void handleLogin(Context context, LoginResponse loginResponse, String userName, String password) {

        try {
            saveLoginData(loginResponse, userName, password, loginResponse.name, context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The stored email and password are read as arguments before saveLoginData clears the
     * preferences, so they survive the wipe and are written back. The display name joins first and
     * last name, for example "Ana" and "Li" give "Ana Li".
     */
    public static void saveSessionData(LoginResponse loginResponse, Context context) {
        saveLoginData(loginResponse, UserPrefs.getEmail(), UserPrefs.getUserPassword(), loginResponse.firstname + " " + loginResponse.lastname, context);
        saveCommunities(loginResponse);
    }

    /**
     * Local broadcast inside this app's process; receivers must register for this exact action
     * string.
     */
    public static void sendRateOrderBroadcast(Context context) {
        Intent intent = new Intent("rateOrderNotificationsReceived");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Local broadcast that receivers registered for "notificationsReceived" pick up when
     * notifications arrive.
     */
    public static void sendNotificationsBroadcast(Context context) {
        Intent intent = new Intent("notificationsReceived");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each colour is stored only when it is non-null, so a missing colour keeps the value the
     * earlier clear left.
     */
    private static void applyCommunityTheme(LoginResponse response) {
        if (response.verified) {
            if (response.communityTheme.bottomBackgroundColor != null) {
                setNavColor(response.communityTheme.bottomBackgroundColor);
            }
            if (response.communityTheme.bottomTextColor != null) {
                setBottomColorText(response.communityTheme.bottomTextColor);
            }
            if (response.communityTheme.menu_color != null) {
                setMenuColor(response.communityTheme.menu_color);
            }
            if (response.communityTheme.menu_text != null) {
                setMenuColorText(response.communityTheme.menu_text);
            }
            if (response.communityTheme.headerBackgroundColor != null) {
                setHeaderBgColor(response.communityTheme.headerBackgroundColor);
            }
            if (response.communityTheme.headerTextColor != null) {
                setHeaderTextColor(response.communityTheme.headerTextColor);
            }
            if (response.communityTheme.plusMenuColor != null) {
                setPlusMenuColor(response.communityTheme.plusMenuColor);
            }

        }
        setCommSettings(response.comm_settings);
    }

    // ownersOnly keeps owner units, ownersAndPrimaryTenants keeps owner and primary tenant units
    public static void collectUnits(List<String> unitNames, List<String> unitIds, List<Integer> memberTypes, boolean ownersOnly, boolean ownersAndPrimaryTenants) {

        if (UserPrefs.getPropertyObject() == null)
            return;
        for (Unit unit : UserPrefs.getPropertyObject()) {
            if (ownersOnly) {
                if (unit.memberType != Integer.parseInt("0"))
                    continue;
            } else if (ownersAndPrimaryTenants) {
                if (unit.memberType != Integer.parseInt("0") && unit.memberType != Integer.parseInt("2"))
                    continue;
            }
            unitNames.add(unit.unit_name);
            unitIds.add(unit.unit_id);
            if (memberTypes != null)
                memberTypes.add(unit.memberType);
        }
    }


    /**
     * The adapter is backed by the caller's unitName list, which collectUnits appends to. An empty
     * list should be passed in to avoid repeated entries.
     */
    public static void populateUnitSpinner(Context context, Spinner unitsSpinner, List<String> unitName, List<String> unitIds) {

        collectUnits(unitName, unitIds, null, false, false);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, unitName);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        unitsSpinner.setAdapter(dataAdapter);
    }

    /**
     * An empty communities list leaves the stored lists as they were. Otherwise, for example, two
     * communities are stored as "A,B", "id1,id2" and their two statuses joined the same way.
     */
    private static void saveCommunities(LoginResponse response) {

        if (response.communities.size() > 0) {
            List<String> communityNames = new ArrayList<>();
            List<String> communityIds = new ArrayList<>();
            List<String> communityStatuses = new ArrayList<>();

            for (int i = 0; i < response.communities.size(); i++) {
                communityIds.add(response.communities.get(i).community_id);
                communityNames.add(response.communities.get(i).community_name);
                communityStatuses.add(String.valueOf(response.communities.get(i).status));
            }
            setCommunitiesList(TextUtils.join(",", communityNames));
            setCommunitiesListIds(TextUtils.join(",", communityIds));
            setCommunitiesStates(TextUtils.join(",", communityStatuses));
        }

    }

    /**
     * Does nothing when validCommunity is true; it never hides a layout that an earlier call made
     * visible.
     */
    public void showVerifyPrompt(boolean validCommunity, TextView userRole, RelativeLayout
            verifyLayout) {

        if (!validCommunity) {
            verifyLayout.setVisibility(View.VISIBLE);
            verifyLayout.setEnabled(true);
            userRole.setText(context.getString(R.string.verify_click));
            verifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    /**
     * Clears the profile, property and counter keys, then rewrites name, property, images, unit
     * id, mobile and gender from the fetched profile. The counter keys are not written again here.
     * The first mobile number is read without a check, so an empty phone list throws.
     */
    public void applyProfile(AccountInfo accountInfo) {
        SharedPreferences sp = context.getSharedPreferences("UserDataConf", 0);
        sp.edit().remove("original_profile").apply();
        sp.edit().remove("resized_profile").apply();
        sp.edit().remove("property").apply();
        sp.edit().remove("property_id").apply();
        sp.edit().remove("notification_time").apply();
        sp.edit().remove("message_counter").apply();
        sp.edit().remove("notification_counter").apply();

        sp.edit().apply();
        String name = accountInfo.profile.firstName + " " + accountInfo.profile.lastName;
        String property = accountInfo.profile.properties.default_property.unit_name;
        setName(name);
        setProperty(property);
        setOriginalProfile(accountInfo.profile.images.original);
        setResizedProfile(accountInfo.profile.images.resized_160Url);
        setPropertyId(accountInfo.profile.properties.default_property.unit_id);
        setUserMobile(accountInfo.profile.contactDetailsData.phones.mobile.get(0));
        setUserGender(accountInfo.profile.gender);
        List<Unit> propertyObjectList = new ArrayList<>();

        // Uses the same filter as saveLoginData: member types 0 to 3 with status "active". The
        // stored list is replaced only when at least one unit passes, so an empty result keeps the
        // previous list.
        for (int i = 0; i < accountInfo.profile.properties.propertyItems.size(); i++) {

            try {
                Unit item = accountInfo.profile.properties.propertyItems.get(i);
                if (item.memberType == Integer.parseInt("0") ||
                        item.memberType == Integer.parseInt("2") ||
                        item.memberType == Integer.parseInt("1") ||
                        item.memberType == Integer.parseInt("3")) {
                    if (item.status.equals("active")) {
                        propertyObjectList.add(accountInfo.profile.properties.propertyItems.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (propertyObjectList.size() > 0) {
            sp.edit().remove("propertyObject").apply();
            UserPrefs.setPropertyObject(propertyObjectList);
        }
        // Appends to the instance lists; a reused instance would carry the communities from
        // earlier calls.
        ArrayList<CommunityMember> communities = accountInfo.communityItems;
        if (communities != null && communities.size() > 0) {
            for (int j = 0; j < accountInfo.communityItems.size(); j++) {
                communityIds.add(accountInfo.communityItems.get(j).community_id);
                communityNames.add(accountInfo.communityItems.get(j).community_name);
                communityStatuses.add(accountInfo.communityItems.get(j).status);
            }
        }
        NotificationSync.syncNotifications(context);
        Analytics.updateUserProfile();
        // Written whether or not communities came back. Empty lists join to empty strings and
        // overwrite the stored ones, unlike saveCommunities, which skips an empty response.
        setCommunitiesList(TextUtils.join(",", communityNames));
        setCommunitiesListIds(TextUtils.join(",", communityIds));
        setCommunitiesStates(TextUtils.join(",", communityStatuses));
        // A regular system broadcast, not a local one, telling listeners that the profile data
        // changed.
        Intent intent = new Intent("com.hmkcode.android.USER_ACTION");
        context.sendBroadcast(intent);
    }

    /**
     * Choosing the current community only opens the main page. Any other community shows a
     * non-cancelable dialog that switchAccount3 dismisses when the request finishes.
     */
    public void switchCommunity(String community_id, Activity activity) {

        if (!community_id.equals(getCommunityId())) {
            ProgressDialog progressDialog = ProgressDialog
                    .show(activity,
                            context.getString(R.string.abstractActivity_switch_progress_dialog_title),
                            context.getString(R.string.abstractActivity_switch_progress_dialog_body), true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The activity is passed as the context, so the toast and the navigation in
            // switchAccount3 run against it; openMain is true, so the main page opens after the
            // switch.
            SessionManager.switchAccount3(community_id, activity, true, progressDialog);

        } else {
            new UiHelper(context).openMainPage();
        }
    }
}
