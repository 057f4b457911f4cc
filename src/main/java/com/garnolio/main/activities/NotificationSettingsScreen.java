/*
 * Lets the signed-in user view and change seven notification preferences and send them to the
 * server. onCreate builds the views, then loadSettings fills the checkboxes and matching boolean
 * fields from the launching Intent's extras. Each checkbox click copies its new state into its
 * field, and the save button sends those fields through saveSettings. A 401 error refreshes the
 * session token and then calls saveSettings again. A successful save, the header back button and
 * the system back key all open the stored user's profile.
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
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.UserProfile;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.api.ApiClient;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationSettingsScreen extends BaseActivity {

    TextView pageTitleView;
    ImageView menuIcon;
    ImageButton backButton;
    CheckBox promotionsCheckBox, messagesCheckBox, generalCheckBox, classifiedCheckBox, recommendationsCheckBox, eventRepliesCheckBox,
            goingEventRepliesCheckBox;

    Button saveButton;
    ProgressBar progressBar;
    /**
     * These flags, not the checkboxes, are what saveSettings sends. loadSettings sets them at
     * start and the click listeners keep them in step, so a checkbox changed in code without a
     * click would not change what is saved.
     */
    boolean offersEnabled, messagesEnabled, discussionsEnabled, classifiedsEnabled, recommendationsEnabled, myEventFlag, goingEventFlag;

    private void initViews() {

        pageTitleView = findViewById(R.id.pageTitleHeader);
        pageTitleView.setTypeface(iCommunity.getInstance().getGroteskMedium());
        menuIcon = findViewById(R.id.menu);
        menuIcon.setVisibility(View.GONE);
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        // Back here does not finish the activity; it opens the profile of the stored user id, the
        // same as onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
            }
        });
        RelativeLayout pageHeaderLayout = findViewById(R.id.pageHeaderView);

        LinearLayout allLayout = findViewById(R.id.all_layout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // The back button is looked up a second time; the listener set above stays attached
        // because it belongs to the view, not the field.
        promotionsCheckBox = findViewById(R.id.promotions);
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.actionButton);

        messagesCheckBox = findViewById(R.id.messages);
        eventRepliesCheckBox = findViewById(R.id.event_replies);
        goingEventRepliesCheckBox = findViewById(R.id.event_going_reply);
        generalCheckBox = findViewById(R.id.general);
        classifiedCheckBox = findViewById(R.id.classified);
        recommendationsCheckBox = findViewById(R.id.recommendations);

        // Each of the seven listeners below follows this pattern: OnClickListener runs after the
        // CheckBox has toggled itself, so isChecked returns the new state, which is copied into
        // the matching flag.
        promotionsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                offersEnabled = checked;
            }
        });
        messagesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                messagesEnabled = checked;

            }
        });
        eventRepliesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                myEventFlag = checked;

            }
        });
        goingEventRepliesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                goingEventFlag = checked;

            }
        });
        generalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                discussionsEnabled = checked;

            }
        });
        classifiedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                classifiedsEnabled = checked;

            }
        });

        recommendationsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                recommendationsEnabled = checked;

            }
        });

        // The progress bar is shown before the request and is hidden again in saveSettings'
        // onError and success paths.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                saveSettings();
            }
        });

        // setButtonText comes from BaseActivity; it is given the button and the localized save
        // label.
        setButtonText(saveButton, getString(R.string.save));

    }


    private void saveSettings() {
        // A fresh UserProfile carries only the seven notification flags set below; no other
        // profile fields are filled in here.
        UserProfile profile = new UserProfile();
        profile.setRecommendation(recommendationsEnabled);
        profile.setDiscussion(discussionsEnabled);
        profile.setClassified(classifiedsEnabled);
        profile.setMy_event_flag(myEventFlag);
        profile.setGoing_event_flag(goingEventFlag);
        profile.setMessages(messagesEnabled);
        profile.setOffers(offersEnabled);

        // The request runs on an io thread, while callbacks return on the main thread, where they
        // touch the progress bar and start navigation.
        ApiClient.getProfile().editNotificationSettings("me", UserPrefs.getAccessToken(), profile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // handelErrorCodes returns a status code for the failure. On 401 the token
                        // is refreshed, and its onNext calls saveSettings again, so the retry
                        // sends the flag values held at that moment. Any later 401 starts another
                        // refresh and retry.
                        int code = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(),false,false,false,false);
                        if(code==401){
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    saveSettings();
                                }
                            },getApplicationContext());
                        }

                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // A response counts as a success only if its message equals "success";
                        // only then is the toast shown, the progress bar hidden and the profile
                        // opened.
                        if (apiResponse.message.equals("success")) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.success), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            iCommunity.getInstance().getDataManager();
                            UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
                        }
                    }
                });
    }

    /**
     * Each extra is read twice, once for the checkbox and once for its flag, and each read
     * defaults to true. For example, an Intent with no "show_messages" extra leaves the messages
     * box checked and messagesEnabled true, so saving without touching it sends messages as
     * enabled.
     */
    private void loadSettings() {
        Intent data = getIntent();
        promotionsCheckBox.setChecked(data.getBooleanExtra("show_promotions", true));
        offersEnabled = data.getBooleanExtra("show_promotions",true);
        generalCheckBox.setChecked(data.getBooleanExtra("show_dis", true));
        discussionsEnabled = data.getBooleanExtra("show_dis",true);
        recommendationsCheckBox.setChecked(data.getBooleanExtra("show_recom", true));
        recommendationsEnabled = data.getBooleanExtra("show_recom",true);
        classifiedCheckBox.setChecked(data.getBooleanExtra("show_classifieds", true));
        classifiedsEnabled = data.getBooleanExtra("show_classifieds",true);
        goingEventRepliesCheckBox.setChecked(data.getBooleanExtra("show_going_event_replies", true));
        goingEventFlag = data.getBooleanExtra("show_going_event_replies",true);
        eventRepliesCheckBox.setChecked(data.getBooleanExtra("show_event_replies", true));
        myEventFlag = data.getBooleanExtra("show_event_replies",true);
        messagesCheckBox.setChecked(data.getBooleanExtra("show_messages", true));
        messagesEnabled = data.getBooleanExtra("show_messages",true);
    }


    /**
     * The system back key also opens the user's profile instead of simply finishing this screen.
     */
    @Override
    public void onBackPressed() {
        iCommunity.getInstance().getDataManager();
        UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings_screen);
        // initViews must run before loadSettings, because loadSettings calls setChecked on the
        // checkboxes that initViews looks up.
        initViews();
        setupPageHeader(getString(R.string.profile_notification_settings_title), false);
        loadSettings();
    }
}
