/*
 * Edits six profile privacy switches and sends them to the server. The checkbox listeners copy
 * each box's state into a matching boolean, and savePrivacySettings builds a UserProfile from
 * those booleans only, not from the boxes. loadPrivacySettings runs on every resume and resets
 * both boxes and booleans from the intent extras. A 401 on save triggers a token refresh followed
 * by a retry. Both back paths and a successful save open the current user's profile.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.UserProfile;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class PrivacySettingsScreen extends BaseActivity {

    /**
     * Each boolean mirrors one checkbox; they are the only values sent on save, so a box and its
     * flag must be updated together.
     */
    boolean publicProfile, showEmail, showUnit, showMobile, showAbout, showProfession;
    ImageView menuButton;
    ImageButton backButton;
    ProgressBar progressBar;
    CheckBox publicProfileBox, showUnitBox, showEmailBox, showMobileBox, showAboutBox, showProfessionBox;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings_screen);

        initViews();
        setupPageHeader(getString(R.string.profile_privacy_settings_title), false);
    }

    private void initViews() {// Get menu's button
        menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setVisibility(View.GONE);
        //Get back button
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        // Opens the current user's profile instead of finishing this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iCommunity application = iCommunity.getInstance();
                application.getDataManager();
                UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
            }
        });

        RelativeLayout mainPage = findViewById(R.id.pageHeaderView);
        LinearLayout email_layout = findViewById(R.id.all_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        publicProfileBox = (CheckBox) findViewById(R.id.public_profile);
        showUnitBox = (CheckBox) findViewById(R.id.unit_number);
        showEmailBox = (CheckBox) findViewById(R.id.email_address);
        showMobileBox = (CheckBox) findViewById(R.id.phone_number);
        showAboutBox = (CheckBox) findViewById(R.id.show_about);
        showProfessionBox = (CheckBox) findViewById(R.id.show_profession);
        saveButton = (Button) findViewById(R.id.actionButton);
        publicProfileBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // Unchecking public profile also clears the unit, mobile and email boxes and
                // flags. About and profession are left alone, and re-checking public profile
                // restores none of them.
                if (!checkBox.isChecked()){
                    showUnitBox.setChecked(false);
                    showUnit = false;
                    showMobileBox.setChecked(false);
                    showMobile = false;
                    showEmailBox.setChecked(false);
                    showEmail = false;
                }
                publicProfile = checkBox.isChecked();
            }
        });

        showUnitBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                showUnit = checkBox.isChecked();
            }
        });

        showEmailBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                showEmail = checkBox.isChecked();
            }
        });

        showMobileBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                showMobile = checkBox.isChecked();
            }
        });

        showAboutBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                showAbout = checkBox.isChecked();
            }
        });

        showProfessionBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                showProfession = checkBox.isChecked();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePrivacySettings();
            }
        });

        setButtonText(saveButton, getString(R.string.profile_save_button_text));

    }

    // Send the privacy settings to the server
    private void savePrivacySettings() {
        // Each flag maps to one setter; note that showAbout is sent through setShow_description.
        progressBar.setVisibility(View.VISIBLE);
        UserProfile privacySettings = new UserProfile();
        privacySettings.setShow_email(showEmail);
        privacySettings.setShow_unit(showUnit);
        privacySettings.setShow_mobile(showMobile);
        privacySettings.setPublic_profile(publicProfile);
        privacySettings.setShow_description(showAbout);
        privacySettings.setShow_profession(showProfession);
        // The request targets the "me" path with the stored access token, and callbacks run on the
        // main thread.
        ApiClient.getProfile().editPrivacySettings("me",
                UserPrefs.getAccessToken(), privacySettings).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // On a 401 the token is refreshed and the save is repeated with the same boolean
                // values; if the refresh fails, the error is not reported further.
                int error = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(),
                        false, false, false, false);
                if (error == 401) {
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            savePrivacySettings();
                        }

                    }, getApplicationContext());
                    return;
                }
            }

            @Override
            public void onNext(ApiResponse apiResponse) {
                //On success go back to the profile
                if (apiResponse.message.equals("success")) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    iCommunity application = iCommunity.getInstance();
                    application.getDataManager();
                    UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
                }
            }
        });

    }

    //Display the current setting
    private void loadPrivacySettings() {
        // Each extra defaults to true when absent, so a screen opened without extras shows every
        // option enabled.
        Intent intent = getIntent();
        publicProfileBox.setChecked(intent.getBooleanExtra("show_public_profile", true));
        publicProfile = intent.getBooleanExtra("show_public_profile", true);
        showMobileBox.setChecked(intent.getBooleanExtra("show_mobile", true));
        showMobile = intent.getBooleanExtra("show_mobile", true);
        showEmailBox.setChecked(intent.getBooleanExtra("show_email", true));
        showEmail = intent.getBooleanExtra("show_email", true);
        showUnitBox.setChecked(intent.getBooleanExtra("show_unit", true));
        showUnit = intent.getBooleanExtra("show_unit", true);
        showAboutBox.setChecked(intent.getBooleanExtra("show_about", true));
        showAbout = intent.getBooleanExtra("show_about", true);
        showProfessionBox.setChecked(intent.getBooleanExtra("show_profession", true));
        showProfession = intent.getBooleanExtra("show_profession", true);
    }

    @Override
    public void onBackPressed() {
        iCommunity application = iCommunity.getInstance();
        application.getDataManager();
        // Mirrors the back button: it opens the user's profile rather than calling the default
        // back handling.
        UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because settings are reloaded on every resume, unsaved checkbox changes are replaced by
        // the intent values whenever the screen resumes.
        loadPrivacySettings();
    }
}
