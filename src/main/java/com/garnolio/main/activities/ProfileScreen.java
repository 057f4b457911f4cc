/*
 * Shows the signed-in user's own profile and passes its data to the edit screen. On each resume, a
 * logged-in user's profile for "me" is requested off the main thread and delivered back on it.
 * There bindProfile fills the text views, caches the active units and image URLs in UserPrefs,
 * copies the visibility and notification flags into fields, and enables the settings view. A 401
 * refreshes the session and then reloads from the start. The settings view's click packs the
 * displayed texts, the comma-joined unit lists and the flags into extras for EditProfileScreen, so
 * it stays disabled until a bind has run.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.AccountInfo;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.Unit;
import com.garnolio.main.model.UserProfile;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.analytics.Analytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ProfileScreen extends BaseActivity {

    UserProfile profile;

    /**
     * Visibility and notification flags copied from the profile in bindProfile and read only when
     * building the edit intent; they are null until the first bind.
     */
    Boolean publicProfile;
    Boolean showDefaultProperty;
    Boolean showMobile;
    Boolean showEmail;
    Boolean showPromotions;
    Boolean showLastName;
    Boolean showMessages;
    boolean showDiscussion;
    boolean showClassifieds;
    boolean showRecommendation;
    boolean showAbout;
    boolean showProfession;
    boolean showGoingEventReplies;
    boolean showEventReplies;
    /**
     * Kept only so they can be forwarded to the edit screen; no view on this screen shows them.
     */
    String dob;
    String gender;

    TextView aboutView;
    TextView jobView;
    TextView emailView;
    TextView phoneView;
    TextView unitNumberView;
    TextView usernameView;
    /**
     * Parallel lists filled in the same loop, so index i names the same unit in each, and the unit
     * ids, names and statuses sent to the edit screen line up position by position.
     */
    ArrayList<String> propertyNames = new ArrayList<>();
    ArrayList<String> propertyStatuses = new ArrayList<>();
    ArrayList<String> propertyUnitNames = new ArrayList<>();
    ArrayList<String> propertyUnitIds = new ArrayList<>();
    ArrayList<Boolean> propertyForSale = new ArrayList<>();
    TextView communityView;
    TextView postsNumberView;
    CircleImageView userImage;

    RelativeLayout profileSettingView;

    ProgressBar progressBar;
    LinearLayout fullImageLayout;
    ImageView fullImage;


    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the main screen is opened as well, so leaving
        // the profile always lands on main.
        super.onBackPressed();
        UiHelper.openMain(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        // Must run before anything else touches the view fields, since every field used later is
        // assigned here.
        initViews();
        setupDrawer(false);
        setupPageHeader(getString(R.string.profile_me), false);
        Analytics.trackCategoryEvent("PROFILE", "View Own Profile");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged-in users get a fresh profile on every resume, so edits made on the edit screen
        // show on return. Otherwise only the stored email is shown and the settings view stays
        // disabled.
        if (iCommunity.getInstance().isLoggedIn()) {
            loadProfile();
        } else {
            emailView.setText(UserPrefs.getEmail());
        }
    }

    /**
     * Each call issues a new request; the subscriber runs on the main thread, so its callbacks can
     * touch views directly.
     */
    private void loadProfile() {
        ApiClient.getProfile()
                .getProfile("me", UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<AccountInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        // On 401 refresh the session and retry the request
                        if (ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false) == 401) {
                            // A successful refresh calls loadProfile again from the start, so a
                            // repeated 401 goes through this refresh-and-retry path again; a
                            // failed refresh ends with no toast.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    loadProfile();
                                }
                            }, getApplicationContext());
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(AccountInfo profileResponse) {
                        // bindProfile makes the progress bar visible, so hiding it has to come
                        // after the bind.
                        bindProfile(profileResponse);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * The whole body sits in one try block. Any exception, such as a null nested profile field,
     * stops the rest of the binding and is only printed, which can leave the views partly filled
     * and the flags unset.
     */
    public void bindProfile(AccountInfo item) {
        try {
            List<Unit> items = new ArrayList<>();
            SharedPreferences userData = getApplicationContext().getSharedPreferences("UserDataConf", 0);
            // Keeps units whose memberType is 0 or 2 and whose status is "active". For example,
            // with units (0, active), (1, active) and (2, inactive), only the first is kept.
            for (int e = 0; e < item.profile.properties.propertyItems.size(); e++) {
                Unit propertyItem = item.profile.properties.propertyItems.get(e);
                if ((propertyItem.memberType == 0 || propertyItem.memberType == 2) && propertyItem.status.equals("active"))
                    items.add(item.profile.properties.propertyItems.get(e));
            }
            // The stored property list is replaced only when at least one unit qualified; with
            // none, the previously stored list is left as it was.
            if (items.size() > 0) {
                userData.edit().remove("propertyObject").apply();
                UserPrefs.setPropertyObject(items);
            }
            // Enabled here, after a profile has arrived, because the edit intent is built from
            // fields this method fills.
            profileSettingView.setEnabled(true);
            profileSettingView.setClickable(true);

            progressBar.setVisibility(View.VISIBLE);
            StringBuilder usersSecondaryNames = new StringBuilder();
            profile = item.profile;
            String property = profile.properties.default_property.unit_name;
            String propertyId = profile.properties.default_property.unit_id;
            usernameView.setText(profile.firstName + " " + profile.lastName);
            dob = profile.dob;
            gender = profile.gender;

            UserPrefs.setProperty(profile.properties.default_property.unit_name);
            UserPrefs.setOriginalProfile(profile.images.original);

            UserPrefs.setResizedProfile(profile.images.resized_160Url);

            // A description of one character or less is not shown, and the about view keeps
            // whatever text it had.
            if (profile.description.length() > 1)
                aboutView.setText(profile.description);
            // A profession of one character or less falls back to the placeholder string, and that
            // placeholder is what the edit screen later receives as "job".
            jobView.setText(profile.profession.length() > 1 ? profile.profession : getString(R.string.profession));
            emailView.setText(profile.contactDetailsData.emails.primaryEmail);
            // Mobile numbers are shown joined by commas, for example ["111", "222"] becomes
            // "111,222".
            phoneView.setText(TextUtils.join(",", profile.contactDetailsData.phones.mobile));
            communityView.setText(UserPrefs.getCommunityName());
            postsNumberView.setText(String.valueOf(profile.postsNumber));
            // The profile is reloaded on every resume, so start the lists afresh
            propertyUnitNames.clear();
            propertyUnitIds.clear();
            propertyNames.clear();
            propertyStatuses.clear();
            propertyForSale.clear();
            // Walks every unit, not just the filtered active ones, so the edit screen receives all
            // units with their statuses.
            for (int i = 0; i < profile.properties.propertyItems.size(); i++) {
                propertyUnitNames.add(profile.properties.propertyItems.get(i).unit_name);
                propertyUnitIds.add(profile.properties.propertyItems.get(i).unit_id);
                propertyNames.add(profile.properties.propertyItems.get(i).unit_name);
                propertyStatuses.add(profile.properties.propertyItems.get(i).status);
                propertyForSale.add(profile.properties.propertyItems.get(i).for_sale);
            }
            unitNumberView.setText(profile.properties.default_property.unit_name);
            for (int f = 0; f < profile.secondryAccounts.size(); f++)
                usersSecondaryNames.append(profile.secondryAccounts.get(f).userName);
            // These flags are only carried over to the edit intent, not applied to any view here.
            publicProfile = profile.public_profile;
            showEmail = profile.show_email;
            showLastName = profile.show_lastname;
            showMobile = profile.show_mobile;
            showDefaultProperty = profile.show_default_property;
            showDiscussion = profile.notificationSettings.discussion;
            showClassifieds = profile.notificationSettings.classified;
            showRecommendation = profile.notificationSettings.recommendation;
            showPromotions = profile.notificationSettings.promotionsAndOffers;
            showGoingEventReplies = profile.notificationSettings.my_going_event_reply;
            showEventReplies = profile.notificationSettings.my_event_reply;
            showMessages = profile.notificationSettings.messages;
            showAbout = profile.show_description;
            showProfession = profile.show_profession;

            fullImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            userImage.setOnClickListener(view -> {
                // Reads the URL stored in UserPrefs at the top of this bind; an empty or
                // one-character value means there is no full image to open.
                if (UserPrefs.getOriginalProfile().length() > 1) {
                    // Only opens the overlay when it is hidden, so repeated taps do not reload the
                    // image.
                    if (fullImageLayout.getVisibility() == View.GONE) {
                        fullImageLayout.setVisibility(View.VISIBLE);
                        SessionManager.loadImage(getApplicationContext(), fullImage, UserPrefs.getOriginalProfile());
                    }
                }
            });
            // A view holds one click listener, so this replaces the one set above; tapping the
            // full image hides the overlay again.
            fullImage.setOnClickListener(view -> fullImageLayout.setVisibility(View.GONE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds the views and prepares the settings view, then shows the cached profile image while
     * the network profile is still loading.
     */
    public void initViews() {

        usernameView = findViewById(R.id.username);
        postsNumberView = findViewById(R.id.number_posts);
        communityView = findViewById(R.id.community);
        profileSettingView = findViewById(R.id.profile_setting);
        profileSettingView.setVisibility(View.VISIBLE);
        profileSettingView.bringToFront();
        // Starts disabled and unclickable; bindProfile enables it once data has been bound.
        profileSettingView.setEnabled(false);
        profileSettingView.setClickable(false);
        profileSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logFirebaseEvent(getApplicationContext(), "Profile", "Update Profile");
                Intent editProfile = new Intent(getApplicationContext(), EditProfileScreen.class);
                editProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Extras are taken from what the views currently display, not from the profile
                // object, so a fallback text shown on screen is sent as if it were the user's
                // value.
                editProfile.putExtra("about", aboutView.getText().toString());
                editProfile.putExtra("job", jobView.getText().toString());
                editProfile.putExtra("community", communityView.getText().toString());
                editProfile.putExtra("email", emailView.getText().toString());
                editProfile.putExtra("dob", dob);
                editProfile.putExtra("gender", gender);
                editProfile.putExtra("phone", phoneView.getText().toString());
                // Lists travel as single comma-joined strings, for example ["A1", "B2"] becomes
                // "A1,B2", and the edit screen has to split them in the same order.
                editProfile.putExtra("units", TextUtils.join(",", propertyUnitNames));
                editProfile.putExtra("units_ids", TextUtils.join(",", propertyUnitIds));
                editProfile.putExtra("units_status", TextUtils.join(",", propertyStatuses));
                editProfile.putExtra("name", usernameView.getText().toString());
                editProfile.putExtra("show_dis", showDiscussion);
                editProfile.putExtra("show_recom", showRecommendation);
                editProfile.putExtra("show_classifieds", showClassifieds);
                editProfile.putExtra("show_event_replies", showEventReplies);
                editProfile.putExtra("show_going_event_replies", showGoingEventReplies);
                editProfile.putExtra("show_messages", showMessages);
                editProfile.putExtra("show_mobile", showMobile);
                editProfile.putExtra("show_public_profile", publicProfile);
                editProfile.putExtra("show_email", showEmail);
                editProfile.putExtra("show_unit", showDefaultProperty);
                editProfile.putExtra("show_last_name", showLastName);
                editProfile.putExtra("show_about", showAbout);
                editProfile.putExtra("show_profession", showProfession);
                editProfile.putExtra("show_promotions", showPromotions);
                startActivity(editProfile);
            }
        });
        progressBar = findViewById(R.id.progressBar);
        fullImage = findViewById(R.id.full_image);
        fullImageLayout = findViewById(R.id.full_Image_layout);
        LinearLayout contentLayout = findViewById(R.id.all_view);
        userImage = findViewById(R.id.userProfile);
        aboutView = findViewById(R.id.about);
        jobView = findViewById(R.id.job);
        emailView = findViewById(R.id.email);
        phoneView = findViewById(R.id.phone);
        unitNumberView = findViewById(R.id.unitNumber);



        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Passes null instead of the stored URL when it is one character or shorter, so the loader
        // gets no address for an absent image.
        SessionManager.loadCircleImage(getApplicationContext(), userImage,
                UserPrefs.getOriginalProfile().length() > 1 ? UserPrefs.getOriginalProfile() : null);
    }
}
