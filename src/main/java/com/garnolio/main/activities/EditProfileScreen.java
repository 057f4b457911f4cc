/*
 * Edits the signed-in user's own profile. onCreate inflates the views and wires listeners in
 * initViews, then readIntentExtras fills them from the launching Intent and records each starting
 * value. Text watchers compare edits with those values and raise two flags, phoneChanged and
 * aboutChanged. The save button uses the flags to choose saveAbout, saveContacts, both or neither;
 * each sends an RxJava request and closes the screen on success. A 401 from any request refreshes
 * the token and calls the same method again. Picture upload, the date-of-birth picker and a
 * language popup that restarts the activity are handled separately.
 */
package com.garnolio.main.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.UserProfile;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.DateWheel.DatePicker2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;


import okhttp3.MultipartBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * The two change flags and the starting text fields together decide what a save press sends.
 * Because they are only ever set to true by the watchers, editing a value back to its original
 * text still counts as a change.
 */
public class EditProfileScreen extends BaseActivity {
    TextView dobView;
    Button saveButton;
    EditText phoneInput, aboutInput, jobInput;
    /**
     * Starts empty and is replaced in readIntentExtras by a fixed-size list made from the
     * comma-separated "units" extra. It is later joined back with commas for the add-unit screen.
     */
    List<String> units = new ArrayList<>();
    List<String> genders = new ArrayList<>();
    ImageButton backButton;
    /**
     * phoneChanged and aboutChanged select which request groups the save button sends. A failed
     * request or a failed phone check sets a flag back to true, so the next save press tries that
     * group again.
     */
    boolean phoneChanged, aboutChanged, phoneValid;
    /**
     * Hold the values read from the Intent. The watchers compare user edits against them, and the
     * save methods overwrite them with the current input.
     */
    String phoneText, aboutText, jobText, dobText, genderText;
    /**
     * Start date offered by the picker. Each confirmed pick overwrites it, so reopening the picker
     * starts at the last chosen date.
     */
    String defaultDob = "1/1/1980";
    ImageView editImageView, menuIcon;
    TextView titleView;
    LinearLayout changePictureLayout, addUnitLayout;
    LinearLayout privacyLayout, addressLayout, notificationLayout, passwordLayout, languageLayout;
    /**
     * Visibility and notification switches read from the Intent, each defaulting to true when
     * absent. They are forwarded unchanged to the privacy and notification settings screens.
     */
    boolean showEmail, showMobile, showLastName, showMessages, showUnit, showRecom, showDis, showClassifieds, showEventReplies, showPromotions, showGoingEventReplies;
    boolean showPublicProfile, showAbout, showProfession;
    /**
     * One request body, created in initViews and shared by both save methods. saveAbout fills
     * profession, description, dob and gender; saveContacts fills email and mobile.
     */
    UserProfile profileData;
    ProgressBar progressBar;
    CircleImageView profileImage2;
    TextView changePictureText;
    /**
     * The most recently built picker. The selection callback writes the chosen date back into it.
     */
    DatePicker2 datePicker;
    /**
     * Email from the Intent, which is resent unchanged with every contacts update.
     */
    String email2;


    /**
     * Shows the change-picture dialog straight away when storage permission is already held.
     * Otherwise it asks for permissions through PermissionHelper and leaves the result to
     * onRequestPermissionsResult.
     */
    private void openImagePicker() {
        if (PermissionHelper.hasStoragePermissions(EditProfileScreen.this)) {
            showChangePictureDialog(EditProfileScreen.this, 1, 103);
        } else {
            PermissionHelper.requestPhotoPermissions(EditProfileScreen.this);
        }
    }

    /**
     * Reads the current about, profession and date-of-birth inputs into the text fields and sends
     * them with the gender from the Intent. readIntentExtras puts the stored profession only into
     * the hint, so an untouched profession box is empty. Here the "job" extra is then sent back
     * instead, unless it equals the profession placeholder string. For example, extra "Engineer"
     * with a blank box sends "Engineer", but a blank box with the placeholder sends an empty
     * profession.
     */
    private void saveAbout() {
        aboutText = aboutInput.getText().toString();
        jobText = jobInput.getText().toString();
        String storedJob = getIntent().getStringExtra("job");
        if (jobText.isEmpty() && storedJob != null && !storedJob.equals(getString(R.string.profession))) {
            jobText = storedJob;
        }
        dobText = dobView.getText().toString();


        // A request is made only when at least one of the four values is non-empty; with all four
        // empty, nothing is sent.
        if (aboutText.length() > 0 || jobText.length() > 0 || genderText.length() > 0 || dobText.length() > 0) {
            profileData.setProfession(jobText);
            profileData.setDescription(aboutText);
            profileData.setDob(dobText);
            profileData.setGender(genderText);


            // subscribeOn runs the network call on the io scheduler, and observeOn delivers the
            // callbacks on the main thread, where they change views and finish the activity.
            ApiClient.getProfile().editAbout("me", UserPrefs.getAccessToken(), profileData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Analytics.logFirebaseEvent(getApplicationContext(), "Profile", "Update Profile failed");
                            // Marks the about group as still unsaved, so another save press
                            // resends it.
                            aboutChanged = true;
                            UiHelper.clearFlag(EditProfileScreen.this);
                            progressBar.setVisibility(View.GONE);
                            // The handler turns the failure into a status code. Only 401 leads to
                            // a token refresh, and only a successful refresh calls saveAbout
                            // again, which re-reads the inputs.
                            int apiError = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                            if (apiError == 401) {
                                SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(LoginResponse loginResponse) {
                                        saveAbout();
                                    }
                                }, getApplicationContext());
                            }
                        }

                        @Override
                        public void onNext(Object apiResponse) {
                            Analytics.logFirebaseEvent(getApplicationContext(), "Profile", "Update Profile succeeded");
                            UiHelper.clearFlag(EditProfileScreen.this);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.success), Toast.LENGTH_SHORT).show();
                            // Closes the screen on the first successful response. When both groups
                            // were sent, whichever request succeeds first ends the activity.
                            finish();
                        }
                    });
        }
    }

    /**
     * Splits the phone box on commas, dropping the whitespace around each comma, so " 555, 666 "
     * gives ["555", "666"]. The result always has at least one element, because an empty box
     * yields one empty string. The branch below therefore turns on isValidPhone applied to the
     * whole text.
     */
    private void saveContacts() {
        phoneText = phoneInput.getText().toString();

        List<String> myList = Arrays.asList(phoneText.trim().split("\\s*,\\s*"));

        profileData.setEmail(email2);
        profileData.setMobile(myList);

        phoneValid = new UiHelper(getApplicationContext()).isValidPhone(phoneText);

        // On a failed check the progress indicator is hidden, phoneChanged stays true so the next
        // press retries, and nothing is sent.
        if (!(myList.size() > 0 && phoneValid)) {
            UiHelper.clearFlag(EditProfileScreen.this);
            progressBar.setVisibility(View.GONE);
            phoneChanged = true;
            Toast.makeText(getApplicationContext(), getString(R.string.valid_phone), Toast.LENGTH_SHORT).show();
        } else {
            // Sends the stored email together with the parsed number list, using the same thread
            // setup as saveAbout.
            ApiClient.getProfile().editContacts("me", UserPrefs.getAccessToken(), profileData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure marks the about group for resending too, so the next save
                            // press sends both groups.
                            aboutChanged = true;
                            UiHelper.clearFlag(EditProfileScreen.this);
                            progressBar.setVisibility(View.GONE);
                            int apiError = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                            if (apiError == 401) {
                                SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(LoginResponse loginResponse) {

                                        // Runs again after a successful token refresh, re-reading
                                        // the current phone text.
                                        saveContacts();
                                    }
                                }, getApplicationContext());
                            }
                        }

                        @Override
                        public void onNext(Object apiResponse) {
                            UiHelper.clearFlag(EditProfileScreen.this);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.success), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });


        }
    }

    /**
     * Must run after initViews, because it writes into the views found there. Each starting value
     * is stored before the matching setText. The watcher fired by setText then sees equal strings
     * and raises no change flag.
     */
    private void readIntentExtras() {

        showEmail = getIntent().getBooleanExtra("show_email", true);
        showLastName = getIntent().getBooleanExtra("show_last_name", true);
        showMessages = getIntent().getBooleanExtra("show_messages", true);
        showMobile = getIntent().getBooleanExtra("show_mobile", true);
        showUnit = getIntent().getBooleanExtra("show_unit", true);
        showClassifieds = getIntent().getBooleanExtra("show_classifieds", true);
        showRecom = getIntent().getBooleanExtra("show_recom", true);
        showDis = getIntent().getBooleanExtra("show_dis", true);
        showEventReplies = getIntent().getBooleanExtra("show_event_replies", true);
        showPromotions = getIntent().getBooleanExtra("show_promotions", true);
        showGoingEventReplies = getIntent().getBooleanExtra("show_going_event_replies", true);

        showPublicProfile = getIntent().getBooleanExtra("show_public_profile", true);
        showAbout = getIntent().getBooleanExtra("show_about", true);
        showProfession = getIntent().getBooleanExtra("show_profession", true);


        String name = getIntent().getStringExtra("name");
        aboutText = getIntent().getStringExtra("about");
        aboutInput.setText(aboutText);

        jobText = getIntent().getStringExtra("job");

        // Expects the "job" extra to be present; a missing extra leaves jobText null and the
        // isEmpty call throws. The same holds for the three unit extras split below.
        if (!(jobText.isEmpty()) && !jobText.equals(getString(R.string.profession))) {
            // The stored profession is shown only as a hint, which is why saveAbout falls back to
            // the extra when the box stays empty.
            jobInput.setHint(jobText);
        }

        email2 = getIntent().getStringExtra("email");

        phoneText = getIntent().getStringExtra("phone");
        phoneInput.setText(phoneText);

        genderText = getIntent().getStringExtra("gender");
        dobText = getIntent().getStringExtra("dob");
        dobView.setText(dobText);

        // Each extra is a comma-separated string split into a list; only the unit names are kept
        // in a field.
        String u = getIntent().getStringExtra("units");
        units = Arrays.asList(u.split("\\s*,\\s*"));


        String u2 = getIntent().getStringExtra("units_ids");
        List<String> unitIds = Arrays.asList(u2.split("\\s*,\\s*"));

        String u3 = getIntent().getStringExtra("units_status");
        List<String> unitsStatus = Arrays.asList(u3.split("\\s*,\\s*"));

    }


    /**
     * Finds every view, attaches all listeners and creates profileData. The profile image loads
     * from the stored original URL when it is longer than one character; otherwise null is passed.
     */
    private void initViews() {
        profileImage2 = (CircleImageView) findViewById(R.id.userProfile);
        if (UserPrefs.getOriginalProfile().length() > 1) {
            SessionManager.loadCircleImage(getApplicationContext(), profileImage2, UserPrefs.getOriginalProfile());
        } else {
            SessionManager.loadCircleImage(getApplicationContext(), profileImage2, null);
        }
        changePictureText = (TextView) findViewById(R.id.change_picture);
        editImageView = (ImageView) findViewById(R.id.editProfileImage);
        changePictureLayout = (LinearLayout) findViewById(R.id.changeProfileLayout);

        // The edit icon, the change-picture row and its label all lead to the same permission
        // check and picker.
        editImageView.setOnClickListener(v -> {
            openImagePicker();
        });

        changePictureLayout.setOnClickListener(v -> {
            openImagePicker();
        });

        changePictureText.setOnClickListener(v -> {
            openImagePicker();
        });

        saveButton = (Button) findViewById(R.id.actionButton);
        profileData = new UserProfile();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.pageTitleHeader);
        titleView.setTypeface(iCommunity.getInstance().getGroteskMedium());
        titleView.setText(getString(R.string.edit_profile_title));

        menuIcon = (ImageView) findViewById(R.id.menu);
        menuIcon.setVisibility(View.GONE);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);

        // Back goes to the user's profile screen rather than finishing, matching onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
            }
        });

        aboutInput = (EditText) findViewById(R.id.about);
        dobView = (TextView) findViewById(R.id.dob);

        genders.add("Male");
        genders.add("Female");

        jobInput = (EditText) findViewById(R.id.job);
        addressLayout = (LinearLayout) findViewById(R.id.change_address);
        notificationLayout = (LinearLayout) findViewById(R.id.change_notification);
        passwordLayout = (LinearLayout) findViewById(R.id.password);
        privacyLayout = (LinearLayout) findViewById(R.id.privacy);

        languageLayout = (LinearLayout) findViewById(R.id.change_language);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePopup();
            }
        });
        phoneInput = (EditText) findViewById(R.id.phone);
        addUnitLayout = (LinearLayout) findViewById(R.id.add_unit);
        // The add-unit row is made visible only for member-type or resident users; otherwise it
        // keeps its layout visibility.
        if (UserPrefs.isMemberType() || UserPrefs.isResident()) {
            addUnitLayout.setVisibility(View.VISIBLE);
        }

        Calendar calendar = Calendar.getInstance();




        // Compares against phoneText, which readIntentExtras sets before any user edit.
        phoneInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (!phoneText.equals(phoneInput.getText().toString())) {
                    phoneChanged = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,

                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,

                                      int before, int count) {
            }

        });

        // Sets aboutChanged as soon as the text differs from the about value loaded from the
        // Intent.
        aboutInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (!aboutText.equals(aboutInput.getText().toString())) {
                    aboutChanged = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,

                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,

                                      int before, int count) {
            }

        });

        // Opening the picker marks the about group changed even if the dialog is cancelled.
        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutChanged = true;
                showDatePicker(EditProfileScreen.this);
            }
        });

        // The box starts empty because the stored profession is only a hint. Any typed text that
        // differs from jobText flags the about group.
        jobInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (!jobText.equals(jobInput.getText().toString())) {
                    aboutChanged = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,

                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,

                                      int before, int count) {
            }

        });

        // Passes the current unit names to the add-unit screen as one comma-joined string.
        addUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddPropertyScreen.class);
                intent.putExtra("units", TextUtils.join(",", units));
                intent.putExtra("units", TextUtils.join(",", units));
                startActivity(intent);

            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChangePasswordScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        addressLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ChangeAddressScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });


        // Forwards the privacy switches received from the Intent so the privacy screen starts from
        // the same values.
        privacyLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), PrivacySettingsScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("show_mobile", showMobile);
            intent.putExtra("show_public_profile", showPublicProfile);
            intent.putExtra("show_email", showEmail);
            intent.putExtra("show_unit", showUnit);
            intent.putExtra("show_last_name", showLastName);
            intent.putExtra("show_about", showAbout);
            intent.putExtra("show_profession", showProfession);
            startActivity(intent);
        });


        // Forwards the notification switches received from the Intent in the same way.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NotificationSettingsScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("show_dis", showDis);
                intent.putExtra("show_recom", showRecom);
                intent.putExtra("show_classifieds", showClassifieds);
                intent.putExtra("show_event_replies", showEventReplies);
                intent.putExtra("show_promotions", showPromotions);
                intent.putExtra("show_going_event_replies", showGoingEventReplies);
                intent.putExtra("show_messages", showMessages);
                startActivity(intent);
            }
        });

        saveButton = (Button) findViewById(R.id.actionButton);
        // Without the flag check, nothing would be sent at all. With aboutChanged, saveAbout runs;
        // with phoneChanged, saveContacts runs; with both, both requests run at once and share
        // profileData. With neither, the progress indicator is cleared and the profile screen
        // opens directly.
        saveButton.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            UiHelper.applyFlag(EditProfileScreen.this);
            progressBar.bringToFront();

            // phoneText still holds the Intent value here; saveContacts recomputes phoneValid from
            // the current input before using it.
            phoneValid = new UiHelper(getApplicationContext()).isValidPhone(phoneText);

            if (aboutChanged) {
                saveAbout();
            }
            if (phoneChanged) {
                saveContacts();
            } else if (!aboutChanged) {
                UiHelper.clearFlag(EditProfileScreen.this);
                progressBar.setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(), ProfileScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        setButtonText(saveButton, getString(R.string.save));
    }



    /**
     * Marks a language as chosen and applies the locale before restarting, so the restarted screen
     * uses the new language.
     */
    private void finishWithResult() {
        iCommunity.getInstance().getDataManager().markLanguageSelected();
        iCommunity.getInstance().applyLocale();

        // set result to RESULT_OK. User has picked a language
        setResult(RESULT_OK, new Intent());
        restartActivity();
    }

    /**
     * The confirm callback receives the formatted date string and writes it to the label, the
     * picker and defaultDob. Years are limited to 1900 through the current year, and the wheel
     * opens at defaultDob.
     */
    private void showDatePicker(Activity activity) {

        final DatePicker2.DatePickerBuilder builder = new DatePicker2.DatePickerBuilder(activity, (year, monthOfYear, dayOfMonth, showDate) -> {
            datePicker.setDate(showDate);
            dobView.setText(showDate);
            defaultDob = showDate;
        });


        builder.setPositiveText(getString(R.string.button_confirm));
        builder.setNegativeText(getString(R.string.button_cancel));

        builder.setTextSize(16);
        builder.setItemTextSize(25);
        builder.setTextColor(Color.parseColor("#999999"));
        builder.setSelectedTextColor(Color.parseColor("#009900"));
        builder.setMinYear(1900);
        builder.setMaxYear(Calendar.getInstance().get(Calendar.YEAR));
        builder.setDefaultDate(defaultDob);

        datePicker = builder.build();
        datePicker.show(activity);
    }

    @Override
    public void onImagesReady(ArrayList images, ArrayList<MultipartBody.Part> imageList, String type, String mediaObjectType, String fileExtension, int orientation) {

        // Only the first prepared part is uploaded, and a null first entry ends the callback. The
        // list must hold at least one element, since get(0) on an empty list throws.
        if (imageList.get(0) == null) {
            return;
        } else {
            uploadProfilePic(imageList.get(0));
        }

    }

    /**
     * Shows the progress indicator and uploads one multipart image. A 401 refreshes the token and
     * retries with the same part; other errors show a generic message.
     */
    final void uploadProfilePic(MultipartBody.Part part) {
        UiHelper.applyFlag(EditProfileScreen.this);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        ApiClient.getProfile().updateProfilePic("me", UserPrefs.getAccessToken(), part)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        UiHelper.clearFlag(EditProfileScreen.this);
                        progressBar.setVisibility(View.GONE);
                        int apiError = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                        if (apiError == 401) {
                            //get new token
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    uploadProfilePic(part);
                                }
                            }, getApplicationContext());
                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Only a message of exactly "success" stores the new URLs and reloads the
                        // picture; any other message changes nothing here.
                        if (apiResponse.message.equals("success")) {
                            UiHelper.clearFlag(EditProfileScreen.this);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.success), Toast.LENGTH_SHORT).show();
                            // Stores both the original and the resized URLs, so initViews loads
                            // the new picture the next time this screen opens.
                            UserPrefs.setOriginalProfile(apiResponse.images.original);
                            UserPrefs.setResizedProfile(apiResponse.images.resized_160Url);

                            if (apiResponse.images.original.length() > 1) {
                                SessionManager.loadCircleImage(getApplicationContext(), profileImage2, apiResponse.images.original);
                            } else {
                                SessionManager.loadCircleImage(getApplicationContext(), profileImage2, null);
                            }
                            SessionManager.clearExternalFolder();

                        }
                    }
                });
    }


    /**
     * Replaces the default back behaviour: the base implementation is never called, and the
     * profile screen is opened instead.
     */
    @Override
    public void onBackPressed() {

        iCommunity.getInstance().getDataManager();
        UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
    }

    /**
     * initViews must come before readIntentExtras, which writes into the views it finds. The soft
     * keyboard starts hidden, so no input box grabs focus on entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_screen);
        initViews();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupPageHeader(getString(R.string.edit_profile_title), false);
        readIntentExtras();
        Analytics.trackCategoryEvent("PROFILE", "Edit Own Profile Settings");
    }

    /**
     * Stores the language value for a checked English or Arabic button. finishWithResult runs
     * after every call, including for an unchecked button or another view id.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?

        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked

        switch (view.getId()) {

            case R.id.english:

                if (checked)

                    iCommunity.getInstance().getDataManager().setLanguageSelected(getString(R.string.english_value));

                break;

            case R.id.arabic:

                if (checked)

                    iCommunity.getInstance().getDataManager().setLanguageSelected(getString(R.string.arabic_value));

                break;

        }

        finishWithResult();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores every request code except 3 and any empty result. The results follow the order
        // of the permission array requested in the snackbar action.
        if(requestCode != 3 || grantResults.length <= 0) return;
        boolean showStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean showCamera = grantResults[1] == PackageManager.PERMISSION_GRANTED;
        boolean showReadStorage = grantResults[2] == PackageManager.PERMISSION_GRANTED;
        // The picture dialog opens only when all three permissions are granted.
        if(showStorage && showReadStorage && showCamera) {
            showChangePictureDialog(this, 1, 103);
            return;
        }

        Snackbar snackBar = null;
        // The snackbar stays until dismissed. Its action asks again for the same three permissions
        // under request code 3, so a new answer comes back through this method.
        snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE);

        snackBar.setAction(getString(R.string.runtime_permission_enable), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission requests exist only from Android M onward; on older versions
                // the action does nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }

            }
        });

        snackBar.show();
    }

    /**
     * Inflates the language layout into a full-screen popup that is focusable, so it takes key
     * input while it is shown. The close view dismisses it.
     */
    public void showLanguagePopup() {
        View v = getLayoutInflater().inflate(R.layout.change_language,null);
        PopupWindow changeLanguage = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        changeLanguage.showAtLocation(v, Gravity.CENTER, 0, 0);

        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLanguage.dismiss();
            }
        });
    }

}
