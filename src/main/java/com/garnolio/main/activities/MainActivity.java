/*
 * Hosts the timeline screen: onCreate inflates the layout, sets up the header, floating button,
 * filter, drawer and bottom navigation, and places a TimelineFragment in R.id.content. A broadcast
 * receiver for the "com.hmkcode.android.USER_ACTION" action refreshes the header title and profile
 * image from UserPrefs. The receiver is registered in onResume and unregistered in onPause, so the
 * two calls must stay paired. onResume also picks a bottom-navigation tab from extras on the
 * launching intent. Dialog callbacks either open the home screen or the store page.
 */
package com.garnolio.main.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.fragments.TimelineFragment;
import com.garnolio.main.model2.PostFlag;
import com.garnolio.main.update.UpdateDialogPresenter;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;

public class MainActivity extends BaseActivity implements
        DialogHelper.DismissListener, UpdateDialogPresenter.UpdateDialogListener{

    /**
     * The TimelineFragment that onCreate puts into R.id.content, with the community name passed in
     * its arguments.
     */
    Fragment contentFragment;
    /**
     * The broadcast receiver writes to this only when it is non-null.
     */
    TextView titleText;

    ImageView filterButton;

    @Override
    public void onDialogDismissed(boolean fullUpdate) {

    }

    /**
     * Opens the home screen through the application context rather than this activity.
     */
    @Override
    public void onDismiss(){
        UiHelper.openHome(getApplicationContext());
    }

    /**
     * Uses a UiHelper bound to this activity to open the store listing.
     */
    @Override
    public void onUpdateRequested() {
        new UiHelper(this).openPlayStore();
    }
    @Override
    public void onNoUpdate() {

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads views with findViewById, so it must run after setContentView in onCreate. It sets the
     * header to the stored community name, sets up the floating button with every flag false,
     * hides the profile-setting row, and wires the filter button.
     */
    private void initViews() {

        setupPageHeader(UserPrefs.getCommunityName(), false);
        setupFab(this, false, false, false, false, false);

        RelativeLayout profileSetting = findViewById(R.id.profile_setting);
        profileSetting.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        filterButton = findViewById(R.id.filter);
        filterButton.setOnClickListener(v -> toggleFilterLayout(getApplicationContext()));

        bindViews(this);

        Button verifyButton = findViewById(R.id.verify);
        // These fields are not declared in this class; they are filled here from the layout.
        headerErrorLayout= findViewById(R.id.header_error);
        connectionErrorText = findViewById(R.id.connection_error_text);

        new PostFlag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_posts_screen);

        // Called with the stored access token before initViews, so it runs before any view is
        // bound.
        UiHelper.sendMessage(this,UserPrefs.getAccessToken(),this);
        initViews();
        FrameLayout frameLayout = findViewById(R.id.content);
        contentFragment = new TimelineFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment receives the community name under the key "pageTitle".
        bundle.putString("pageTitle", UserPrefs.getCommunityName());
        contentFragment.setArguments(bundle);
        transaction.replace(R.id.content, contentFragment);
        // Because this transaction is on the back stack, the first back press pops it before
        // super.onBackPressed can finish the activity.
        transaction.addToBackStack(null);
        transaction.commit();
        setupFilterOptions();
        enableDrawer();
        setupBottomNavigation(this);

    }

    /**
     * Ignores null intents. For a profile URL longer than two characters it loads that URL as a
     * circular image. Shorter values, for example "" or "ab", pass null to loadCircleImage
     * instead.
     */
    BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            if (titleText != null) {
                titleText.setText(UserPrefs.getCommunityName());
            }

            if (profileImage != null)
            {
                if(UserPrefs.getResizedProfile().length()>2){
                    SessionManager.loadCircleImage(getApplicationContext(),profileImage,
                            UserPrefs.getResizedProfile());
                }
                else{
                    SessionManager.loadCircleImage(getApplicationContext(),
                            profileImage,null);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onResume having registered it.
        unregisterReceiver(userReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so broadcasts are handled only
        // while the screen is in the foreground.
        IntentFilter filter = new IntentFilter("com.hmkcode.android.USER_ACTION");
        registerReceiver(userReceiver, filter);
        showRateOrderIfNeeded();

        updateProfileImage();

        // The tab checks below run on every resume with the same launching intent. A later match
        // overrides an earlier one: with profile_navigation true and navigation_extra "shop_page",
        // the tab ends at 2, not 4.
        if(getIntent()==null)
            return;

        if(getIntent().getBooleanExtra("profile_navigation",false))
            getBottomNavigation().setCurrentItem(4);

        if(getIntent().getBooleanExtra("services_page",false))
            getBottomNavigation().setCurrentItem(1);

        String extra = getIntent().getStringExtra("navigation_extra");

        if(extra!=null){
            // Any other value of navigation_extra leaves the current tab unchanged.
            switch (extra){
                case "services_page":
                    getBottomNavigation().setCurrentItem(1);
                    break;
                case "shop_page":
                    getBottomNavigation().setCurrentItem(2);
                    break;
            }
        }

    }
}
