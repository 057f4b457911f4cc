package com.garnolio.main.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.adapters.CommentsAdapter;
import com.garnolio.main.adapters.CommunitySwitchAdapter;
import com.garnolio.main.adapters.DrawerAdapter;
import com.garnolio.main.adapters.ImagePagerAdapter;
import com.garnolio.main.adapters.NavigationItem;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.LanguageContextWrapper;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.identity.IdentityBadgeDialog;
import com.garnolio.main.identity.OrderRatingDialog;
import com.garnolio.main.fragments.BusinessListingsFragment;
import com.garnolio.main.fragments.DiscoverFragment;
import com.garnolio.main.fragments.InboxFragment;
import com.garnolio.main.fragments.IssuesFragment2;
import com.garnolio.main.fragments.IssuesFragment3;
import com.garnolio.main.fragments.MaintenanceFragment;
import com.garnolio.main.fragments.NotificationsFragment;
import com.garnolio.main.fragments.OffersFragment;
import com.garnolio.main.fragments.RequestsFragment;
import com.garnolio.main.fragments.ShopTabFragment;
import com.garnolio.main.fragments.TimelineFragment;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.ImageUtils;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.language.LanguageSettings;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.AreasResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.MemberProfile;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.model2.ExtendTenancyRequest;
import com.garnolio.main.state.AppState;
import com.garnolio.main.utility.uiUtils.MyCustomSpinner;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Subclasses get the shared chrome by calling the setup methods (setupDrawer or enableDrawer,
 * setupBottomNavigation, setupFab, setupPageHeader) after their layout is set, because each method
 * finds its views with findViewById on the current content. refreshData, onImagesReady and
 * onSwitchComplete are empty or log-only here, so subclasses that need them override them. The
 * ItemSelectListener interface is answered by onSelect, which opens the registered-user popup.
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogHelper.ItemSelectListener {

    /**
     * Handle to the AppState flag subscription made in subscribeToConnectivity. It is disposed
     * before each new subscription and again in onStop, so at most one is live per activity.
     */
    io.reactivex.disposables.Disposable connectivitySubscription;

    /**
     * Set to this activity in onCreate; it is the same object as this, typed as the dialog
     * listener interface.
     */
    DialogHelper.ItemSelectListener selfListener;

    /**
     * Switch-account progress dialog created by showSwitchProgress. The failure paths of
     * switchAccount2 and RefreshTimerTask dismiss it through dismissProgress, so it must be set
     * before any of them run.
     */
    ProgressDialog switchProgressDialog;

    /**
     * Recreated on every registerReceivers call and registered with LocalBroadcastManager for two
     * actions; unregisterReceivers removes it in onPause.
     */
    BroadcastReceiver notificationReceiver;
    /**
     * Content Uri of the fixed camera output file. launchCameraIntent writes it just before the
     * camera starts, and onActivityResult reads it back for request codes 100 and 101 to load the
     * captured bitmap.
     */
    Uri cameraImageUri;

    private DrawerAdapter drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Built in setupDrawer and shown by showCommunitySwitcher. It stays null until setupDrawer has
     * run with enabled true and reached the header setup.
     */
    private CommunitySwitchAdapter communityAdapter;

    /**
     * Public so other code can close the menu. setupFab assigns it, and the null checks elsewhere
     * cover screens that never call setupFab.
     */
    public FloatingActionMenu fabMenu;
    FloatingActionButton addActionButton;

    ListView drawerList;
    ImageView editProfileImage;
    CircleImageView profileImage;
    TextView usernameText;
    TextView pageTitleText;
    AHBottomNavigation bottomNavigation;
    RelativeLayout headerErrorLayout;
    TextView connectionErrorText;
    LinearLayout allFilter;
    LinearLayout discussionsFilter;
    LinearLayout eventsFilter;
    LinearLayout requestsFilter;
    TextView startDateText;
    TextView endDateText;

    Calendar calendar;
    ViewPager viewPager;
    LinearLayout expandedImageLayout;
    FrameLayout filterLayout;
    /**
     * Formatter for yyyy-MM-dd in UTC, created fresh by showTenantPopup. The date listeners use
     * it, so they depend on that popup having been opened first.
     */
    private SimpleDateFormat isoDateFormat;

    /**
     * Device width in pixels, read once in onCreate from the default display metrics.
     */
    int screenWidth;

    /**
     * Invite form values shared by all invite popups. Each popup's button handler copies its
     * EditText contents here, and inviteHouseholdMember, addTenantMember and sendNeighborInvite
     * read them back, so whichever form was submitted last supplies the values.
     */
    private String firstName;
    private String lastName;
    private String mobile;
    private String email;

    /**
     * Optional text from the neighbor popup, sent as the invite message; only sendNeighborInvite
     * reads it.
     */
    private String welcomeMessage;

    /**
     * The household popup's invite button. validateInvite disables it while checking and
     * re-enables it on each rejection, so validateInvite needs showInviteFamilyPopup to have set
     * this field first.
     */
    Button inviteButton;
    /**
     * Result of the last email check. Each validate method overwrites it, and so does the tenant
     * popup's editor action.
     */
    boolean emailValid;
    /**
     * Date checks for tenant invites. The start and end listeners set them from DateHelper, and
     * the tenant option in showInvitePopup resets both to false for member type 0 or sets both to
     * true for type 2, whose dates come from the unit.
     */
    boolean startDateValid;
    boolean endDateValid;
    /**
     * Last start date picked. The end listener compares against it, and while it is null
     * endDateValid is left as it was.
     */
    private Date startDate;

    /**
     * Passed to the image picker as its preselected origin list.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    /**
     * Parallel lists of the user's active units, filled by loadUserProperties. Index i in every
     * list describes the same unit and matches spinner position i, so all six must be cleared and
     * appended together.
     */
    private ArrayList<String> unitNames = new ArrayList<>();
    private ArrayList<String> unitStatuses = new ArrayList<>();
    private ArrayList<String> unitIds = new ArrayList<>();
    private ArrayList<Integer> memberTypes = new ArrayList<>();
    private ArrayList<String> unitStartDates = new ArrayList<>();
    private ArrayList<String> unitEndDates = new ArrayList<>();

    /**
     * Values copied from the parallel lists when a unit is picked in the invite popup.
     * selectedMemberType holds the numeric member type as a string, such as "0" or "2", and
     * decides which invite options and validation paths apply. The empty unit name fails the
     * length checks in the validate methods until a unit is selected.
     */
    private String selectedUnitName = "";
    String selectedMemberType = "";
    private String selectedStartDate = "";
    private String selectedUnitStatus = "";
    private String selectedEndDate = "";
    private String selectedUnitId = "";

    /**
     * Dates sent with a tenant invite as yyyy-MM-dd strings, taken either from the date pickers or
     * from the unit for member type 2.
     */
    String startDateString = "";
    String endDateString = "";

    /**
     * Scaled bitmaps and their matching upload parts, built in onActivityResult. Request codes 103
     * and 101 clear both lists before adding, while 102 and 100 append to whatever is already
     * there.
     */
    ArrayList<Bitmap> imageBitmaps = new ArrayList<>();

    ArrayList<MultipartBody.Part> imageParts = new ArrayList<>();

    // process items in drawer menu according to position
    private AdapterView.OnItemClickListener drawerItemClickListener = (parent, view, position, id) -> onDrawerItemSelected(position, BaseActivity.this);

    /**
     * Start date listener: puts the picked day into the shared calendar in UTC, keeps the
     * yyyy-MM-dd string for the request and the Date for the end-date check, then refreshes the
     * label. The picker's month is zero-based like Calendar's, so it is stored unchanged; the
     * formatter prints it one-based.
     */
    DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The zone is set to UTC before the fields so the calendar's day lines up with
            // isoDateFormat, which also formats in UTC.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.set(year, monthOfYear, dayOfMonth);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            startDateString = isoDateFormat.format(calendar.getTime());
            startDate = calendar.getTime();
            // DateHelper decides validity and only its result is stored; validateAndInviteTenant
            // later blocks the invite while it is false.
            startDateValid = DateHelper.isValidStartDate(startDate);

            updateStartDateLabel();
        }
    };
    /**
     * End date listener: updates the calendar the same way, then validates the end against
     * startDate. An end date picked before any start date leaves endDateValid unchanged. For
     * member type 0 it therefore stays false from the reset in showInvitePopup until an end date
     * is picked after a start date.
     */
    DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            calendar.set(year, monthOfYear, dayOfMonth);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            endDateString = isoDateFormat.format(calendar.getTime());

            Date endDate = calendar.getTime();

            if (startDate != null) {
                endDateValid = DateHelper.isValidEndDate(startDate, endDate);
            }

            updateEndDateLabel();
        }
    };

    /**
     * The network connectivity receiver for the activity. If network changes, the receiver is invoked and
     * this method is called so an appropriate message can be displayed
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast becomes a status string from NetworkUtils, which
            // onNetworkChanged matches against two phrases to show or hide the error UI.
            Log.d("app", "Network connectivity change");
            // Check what the current connectivity state is
            String networkStatus = NetworkUtils.getConnectivityStatus(context);
            // Call the method meant to display information on the screen
            onNetworkChanged(networkStatus);
        }
    };

    /**
     * called when a household member is invited
     *
     * @param progressBar
     * @param activity
     * @param popupWindow
     */
    final void inviteHouseholdMember(ProgressBar progressBar, final Activity activity, PopupWindow popupWindow) {
        // Analytics are recorded first, then the request is sent; the map records one invited
        // member per call.
        HashMap<String, Integer> arrayList = new HashMap<>();
        arrayList.put("Total family members invited", 1);

        Analytics.trackEventWithProperties("INVITE TO ICOMMUNITY", "Invite A Household Member", null, arrayList, null, null);

        Analytics.logEvent(activity, "Invite_to_iCommunity", "Invite Household");

        // The bar is shown and raised above the popup content before the request.
        // InviteHouseholdSubscriber receives the bar and the popup, so it handles whatever happens
        // to them afterwards.
        progressBar.setVisibility(View.VISIBLE);

        progressBar.bringToFront();

        // Built from the shared form fields set by the household popup's button, the unit chosen
        // in showInvitePopup, and the current community from UserPrefs.
        ExtendTenancyRequest request = new ExtendTenancyRequest();
        request.setEmail(email);
        request.setFirstname(firstName);
        request.setLastname(lastName);
        request.setMobile(mobile);
        request.setUnit_name(selectedUnitName);
        request.setUnit_id(selectedUnitId);
        request.setCommunity_id(UserPrefs.getCommunityId());
        request.setCommunity_name(UserPrefs.getCommunityName());

        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
        // the result where the subscriber can touch views.
        ApiClient.getInvite().addHouseHoldMember(UserPrefs.getAccessToken(), request)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribe(new InviteHouseholdSubscriber(this, progressBar, popupWindow, activity));

    }

    /**
     * trigger api call to add registered client
     *
     * @param progressBar
     * @param activity
     * @param popupWindow
     * @param memberProfile
     */
    private void addRegisteredHouseholdMember(ProgressBar progressBar, final Activity activity, PopupWindow popupWindow, MemberProfile memberProfile) {
        // Adds an already-registered member chosen through onSelect. Only the unit and the
        // member's id are sent, not the form fields.
        progressBar.setVisibility(View.VISIBLE);

        progressBar.bringToFront();

        ExtendTenancyRequest tenancyRequest = new ExtendTenancyRequest();
        tenancyRequest.setUnit_name(selectedUnitName);
        tenancyRequest.setUnit_id(selectedUnitId);
        tenancyRequest.setId(memberProfile.memberId);

        ApiClient.getInvite().addRegisteredHouseHoldMemeber(UserPrefs.getAccessToken(), tenancyRequest)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribe(new InviteMailSubscriber(this, progressBar, popupWindow, activity));

    }

    /**
     * invite tenant/occupant
     *
     * @param progressBar
     * @param activity
     * @param popupWindow
     */
    final void addTenantMember(ProgressBar progressBar, Activity activity, PopupWindow popupWindow) {
        // Sends a tenant invite. validateAndInviteTenant calls it only for member type "0" or "2",
        // so the Integer.valueOf below gets a number on that path.
        progressBar.setVisibility(View.VISIBLE);

        progressBar.bringToFront();

        ExtendTenancyRequest tenancyRequest = new ExtendTenancyRequest();
        tenancyRequest.setEmail(email);
        tenancyRequest.setFirstname(firstName);
        tenancyRequest.setLastname(lastName);
        tenancyRequest.setMobile(mobile);
        tenancyRequest.setUnit_name(selectedUnitName);
        tenancyRequest.setUnit_id(selectedUnitId);
        // Dates are the yyyy-MM-dd strings from the pickers, or the unit's own dates for member
        // type 2 as copied in showInvitePopup.
        tenancyRequest.setStart_date(startDateString);
        tenancyRequest.setEnd_date(endDateString);
        tenancyRequest.setType(Integer.valueOf(selectedMemberType));
        tenancyRequest.setCommunity_id(UserPrefs.getCommunityId());
        tenancyRequest.setCommunity_name(UserPrefs.getCommunityName());

        ApiClient.getInvite().addTenant(UserPrefs.getAccessToken(), tenancyRequest)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribe(new InviteTenantSubscriber(this, progressBar, activity, popupWindow));

    }

    /**
     * sets width of navigation drawer (menu)
     */
    private void setDrawerWidth() {
        // Sets the drawer panel width to the screen's shorter side minus the toolbar height. For
        // example, a 1080 by 1920 pixel screen with a 168 pixel toolbar dimension gives 1080 minus
        // 168, a 912 pixel drawer in either orientation, since the shorter side is used.
        View drawer = drawerLayout.findViewById(R.id.drawer);
        ViewGroup.LayoutParams mParams = drawer.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mParams.width = Math.min(dm.widthPixels, dm.heightPixels) - getResources().getDimensionPixelOffset(R.dimen.appBar_toolbar_height);
        drawer.setLayoutParams(mParams);
    }

    private void applyBackButtonRotation() {
        // Mirrors the back arrow horizontally only when the arrow exists, is visible, and the app
        // locale's language equals LanguageSettings.languageCode. It runs from onResume, after the
        // subclass has set up its header.
        if (findViewById(R.id.back) != null && findViewById(R.id.back).getVisibility() == View.VISIBLE && LanguageSettings.appLocale.getLanguage().equals(LanguageSettings.languageCode)) {
            findViewById(R.id.back).setRotationY(180);
        }
    }

    /**
     * clears the lists of the user's units
     */
    private void clearUnitLists() {
        // Empties all six parallel unit lists together, so a refresh from loadUserProperties
        // neither appends duplicates nor leaves the lists out of step.
        unitNames.clear();
        unitStatuses.clear();
        unitIds.clear();
        memberTypes.clear();
        unitStartDates.clear();
        unitEndDates.clear();
    }

    /**
     * check if the fabMenu buttons need to be visible
     *
     * @param activity
     */
    private void setupFloatingButtons(final Context activity) {
        // The whole setup sits in a try, so on layouts missing any of these button ids the first
        // call on the missing view throws, the rest of the setup is skipped, and the exception is
        // only logged.
        try {
            FloatingActionButton addIssueButton = findViewById(R.id.add_issue);
            FloatingActionButton addRequestsButton = findViewById(R.id.add_requests);
            FloatingActionButton addEventButton = findViewById(R.id.add_event);
            FloatingActionButton addDiscButton = findViewById(R.id.add_disc);
            FloatingActionButton addMsgButton = findViewById(R.id.add_msg);
            FloatingActionButton manageVisitorsButton = findViewById(R.id.manage_visitors);
            FloatingActionButton merchantButton = findViewById(R.id.merchant);

            // Every button starts hidden and only three are reopened by community setting bits.
            // The issue, event, discussion and merchant buttons stay hidden here, even though the
            // first three get listeners below.
            addIssueButton.setVisibility(View.GONE);
            addRequestsButton.setVisibility(View.GONE);
            addEventButton.setVisibility(View.GONE);
            addDiscButton.setVisibility(View.GONE);
            addMsgButton.setVisibility(View.GONE);
            manageVisitorsButton.setVisibility(View.GONE);
            merchantButton.setVisibility(View.GONE);

            // Bit 11 of the community settings shows the requests button, bit 15 the visitors
            // button and bit 0 the messages button. setupFilterOptions also reads bit 11 for its
            // requests filter.
            if (BitFlags.isBit11Set(UserPrefs.getCommSettings())) {
                addRequestsButton.setVisibility(View.VISIBLE);
            }

            if (BitFlags.isBit15Set(UserPrefs.getCommSettings())) {
                manageVisitorsButton.setVisibility(View.VISIBLE);
            }

            if (BitFlags.isBit0Set(UserPrefs.getCommSettings())) {
                addMsgButton.setVisibility(View.VISIBLE);
            }

            manageVisitorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(getApplicationContext(), "PLUS_button", "Plus Button Gate Pass");
                    Analytics.trackEvent("PLUS BUTTON", "Open Gate Pass From Plus Button");
                    // FLAG_ACTIVITY_NEW_TASK is set because subscribeToConnectivity passes the
                    // application context here, and the platform requires that flag to start an
                    // activity from a non-activity context.
                    Intent intent = new Intent(activity, CreateGatePass.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });

            addIssueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent(getApplicationContext(), "PLUS_button", "Plus Button Issue");
                    if (fabMenu != null) {
                        fabMenu.close(true);
                    }
                    // Puts ManageFragment in place of the current content in my_issues mode and
                    // adds it to the back stack, so back returns to the previous fragment.
                    Fragment issue = new ManageFragment();
                    String pageTitle = getString(R.string.nav_addIssue_navigationPageTitle);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content, issue);

                    Bundle arguments = new Bundle();
                    arguments.putString("pageTitle", pageTitle);
                    arguments.putString("manage", "my_issues");

                    issue.setArguments(arguments);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            addRequestsButton.setOnClickListener(v -> {
                Analytics.logEvent(getApplicationContext(), "PLUS_button", "Plus Button Request");
                if (fabMenu != null) {
                    fabMenu.close(true);
                }

                // Moves the bottom bar to tab 1 before UiHelper opens services.
                if (bottomNavigation != null) {
                    bottomNavigation.setCurrentItem(1);
                }

                UiHelper.openServices(getApplicationContext());
            });

            addEventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(getApplicationContext(), "PLUS_button", "Plus Button Event");
                    Intent intent = new Intent(activity, CreateEvent.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            addDiscButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(getApplicationContext(), "PLUS_button", "Plus Button Discussion");
                    Intent intent = new Intent(activity, CreatePostScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            addMsgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(getApplicationContext(), "PLUS_button", "Plus Button Message");
                    Intent intent = new Intent(activity, NeighborsScreen.class);
                    intent.putExtra("neighbors_title", getString(R.string.neighbors_message_title));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * called to remove pending user pending invite request
     *
     * @param activity
     * @param communityMemberId
     * @param unitId
     * @param popupWindow
     */
    final void removePendingTenant(Activity activity, String communityMemberId, String unitId, PopupWindow popupWindow) {
        // Builds the removal request from the member and unit ids passed by showDeleteTenantPopup.
        // AddUserSubscriber receives the same ids and the popup to act on the outcome.
        AccountRequest request = new AccountRequest();
        request.setMember_id(communityMemberId);
        request.setUnit_id(unitId);

        ApiClient.getInvite().removePendingTenantUser(UserPrefs.getAccessToken(), request)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribe(new AddUserSubscriber(this, activity, communityMemberId, unitId, popupWindow));

    }

    /**
     * display tenant info on popup that can be deleted
     *
     * @param activity
     * @param username
     * @param communityMemberId
     * @param unitId
     */
    final void showDeleteTenantPopup(final Activity activity, String username, String communityMemberId, String unitId) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.delete_tenant, null);

        // A focusable full-screen popup centred in the window. Close dismisses it; delete calls
        // removePendingTenant and hands this popup to its subscriber.
        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

        ImageView close = view.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        TextView usernameText = view.findViewById(R.id.username);

        usernameText.setText(username);
        ImageView deleteButton = view.findViewById(R.id.delete);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePendingTenant(activity, communityMemberId, unitId, popup);
            }
        });

    }

    /**
     * called to use the camera
     *
     * @param cameraRequest
     */
    private void launchCameraIntent(int cameraRequest) {
        // Every capture uses the same file name in the app folder, so each new photo overwrites
        // the previous one.
        String photosFolder = ImageUtils.getAppFolder();

        // Create the file for the camera image to be saved in and generate the save path of the file as well
        File mediaFile = new File(photosFolder, "cameraImage-001.png");

        // create an intent that triggers the camera and opens the native camera app
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // if Android version is 24 or above, use FileProvider to construct URI for mediaFile
            outputUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getApplicationContext().getPackageName() + ".provider", mediaFile);
        } else {
            // otherwise use fromFile(...) method of Uri
            outputUri = Uri.fromFile(mediaFile);
        }
        // Keep the uri of the file created above and set it as the output of the activity intent
        cameraImageUri = outputUri;
        // The Uri is stored before the camera starts so onActivityResult can load the image from
        // the same place. If no app resolves the capture intent, nothing starts, but the stored
        // Uri has already been updated.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        // Try resolving the intent and triggering the camera activity
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Start the activity as a request to take a picture
            startActivityForResult(cameraIntent, cameraRequest);
        }
    }

    /**
     * registerReceivers for receiving notifications and network connectivity
     */
    private void registerReceivers() {
        // A new receiver object is made on each call. It is registered for two local actions below
        // and reads counters from UserPrefs when either arrives.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && context != null) {
                    String action = intent.getAction();

                    // notificationsReceived shows the inbox unread count when it is positive. When
                    // there are unread notifications, it also rebuilds the bottom bar so the tab
                    // badge shows the new count.
                    if (action.equals("notificationsReceived")) {
                        if (UserPrefs.getMessageCounter() > 0) {
                            TextView unread = findViewById(R.id.inbox_not_seen_notification_count);
                            if (unread != null) {
                                unread.setVisibility(View.VISIBLE);
                                unread.setText(String.valueOf(UserPrefs.getMessageCounter()));
                            }
                        }
                        if (UserPrefs.getNotificationCounter() > 0) {
                            setupBottomNavigation(BaseActivity.this);
                        }
                    }

                    // rateOrderNotificationsReceived may open the rating dialog;
                    // showRateOrderIfNeeded applies its own tab and flag checks.
                    if (action.equals("rateOrderNotificationsReceived")) {
                        showRateOrderIfNeeded();
                    }
                }
            }
        };

        // CONNECTIVITY_ACTION is a system broadcast, so networkReceiver is registered on the
        // activity context, while the notification actions go through LocalBroadcastManager.
        // unregisterReceivers undoes both in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        // The same receiver is registered under two filters; one
        // LocalBroadcastManager.unregisterReceiver call in unregisterReceivers removes both
        // registrations.
        IntentFilter notificationIntentFilter = new IntentFilter("notificationsReceived");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, notificationIntentFilter);

        IntentFilter rateOrderIntentFilter = new IntentFilter("rateOrderNotificationsReceived");
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, rateOrderIntentFilter);
    }

    /**
     * Looks up the identity badge dialog by the tag showIdentityBadge adds it with; null means no
     * such dialog is attached.
     */
    private IdentityBadgeDialog getIdentityBadgeFragment() {
        return (IdentityBadgeDialog) getSupportFragmentManager().findFragmentByTag("identityBadge");
    }

    /**
     * invokes Api call to logout user
     * @param context
     * @param goToLauncher
     */
    public static void logoutUser(final Context context, final boolean goToLauncher) {
        // When offline, logout only shows a toast, and the session is kept.
        if (NetworkUtils.isConnected(context)) {
            // The access token and the other values go into the call before
            // SessionManager.clearUserData runs below. The revoke request therefore still carries
            // the old token, even though it completes later.
            AccountRequest request = new AccountRequest();
            request.setPlatform(context.getString(R.string.logout_android_platform));
            request.setDevice_token(UserPrefs.getFirebaseToken());
            request.setEmail(UserPrefs.getEmail());
            request.setApp_id("102");

            // call the logout api to revoke the token
            ApiClient.getAuth().revokeToken(UserPrefs.getAccessToken(), request)

                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                    .subscribe(new rx.Subscriber<ApiResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors go to ApiErrorHandler and success is ignored, because the
                            // local session is cleared right after without waiting for the
                            // response.
                            ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false);
                        }

                        @Override
                        public void onNext(ApiResponse response) {

                        }
                    });

            // Clear session regardless of API call result
            SessionManager.clearUserData(context);

            // Callers passing false get the cleared session without any navigation.
            if (!goToLauncher) {
                return;
            }
            // the build config flag decides which screen to go to
            Intent intent;
            // AppConfig.welcomeEnabled picks WelcomeScreen or LauncherScreen. NEW_TASK is needed
            // because context may be the application context, as it is from the drawer's logout
            // button.
            if (com.garnolio.main.AppConfig.welcomeEnabled) {
                intent = new Intent(context, WelcomeScreen.class);
            } else {
                intent = new Intent(context, LauncherScreen.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Display a network error, if network is not available
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same tag lookup, for the order rating dialog added by showRateOrderIfNeeded.
     */
    private OrderRatingDialog getRateOrderFragment() {
        return (OrderRatingDialog) getSupportFragmentManager().findFragmentByTag("rateOrder");
    }

    /**
     * opens the image picker
     *
     * @param activity
     * @param limit
     * @param requestCode
     */
    private void openImagePicker(Activity activity, int limit, int requestCode) {
        // Configures the picker for multiple selection up to limit images, with a camera tile, no
        // folder view, and selectedImages preselected. The result returns to onActivityResult
        // under requestCode, which must be 102 or 103 for the images to be processed.
        ImagePicker imagePicker = ImagePicker.create(activity);
        imagePicker.folderMode(false);
        imagePicker.multi();
        imagePicker.limit(limit);
        imagePicker.showCamera(true);
        imagePicker.imageDirectory("iCommunity");
        imagePicker.origin(selectedImages);
        imagePicker.enableLog(false);
        imagePicker.start(requestCode);
    }

    /**
     * Returns early when a badge dialog is already attached, so repeated drawer taps don't stack
     * dialogs. The tag added here is what isIdentityBadgeShown looks for.
     */
    private void showIdentityBadge() {
        if (isIdentityBadgeShown()) {
            return;
        }
        IdentityBadgeDialog identityBadgeDialog = IdentityBadgeDialog.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(identityBadgeDialog, "identityBadge");
        // commitAllowingStateLoss avoids the exception a normal commit throws once the state is
        // saved, at the cost that this add can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * invokes api call to send neighbor invite
     *
     * @param neighborProgressBar
     * @param activity
     * @param popupWindow
     */
    final void sendNeighborInvite(final ProgressBar neighborProgressBar, Activity activity, final PopupWindow popupWindow) {
        // Neighbor invites need no unit. The request carries the shared name, email, mobile and
        // welcome message set by showNeighborPopup.
        Analytics.logEvent(activity, "Invite_to_iCommunity", "Invite Neighbors");

        neighborProgressBar.setVisibility(View.VISIBLE);

        neighborProgressBar.bringToFront();

        ExtendTenancyRequest request = new ExtendTenancyRequest();
        request.setEmail(email);
        request.setFirstname(firstName);
        request.setLastname(lastName);
        request.setMessage(welcomeMessage);
        request.setMobile(mobile);

        ApiClient.getInvite().inviteNeighbour(UserPrefs.getAccessToken(), request)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribe(new InviteNeighborSubscriber(this, neighborProgressBar, activity, popupWindow));

    }

    /**
     * unregisters the notification and network receivers
     */
    private void unregisterReceivers() {
        // An exception from either unregister call is logged instead of crashing; for example, the
        // platform throws when asked to unregister a receiver it does not hold.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            AppLogger.error(R.string.abstractActivity_failedToUnregisterNetworkErrorReceiver);
        }
    }

    /**
     * sets endDate of invited tenant
     */
    private void updateEndDateLabel() {
        // The label shows the shared calendar as MM/dd/yy in US format, which differs from the
        // yyyy-MM-dd string sent in the request.
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        endDateText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * validates user input before sending tenant invite.
     *
     * @param firstName
     * @param lastName
     * @param email
     * @param mobile
     * @param progressBar
     * @param activity
     * @param popupWindow
     */
    private void validateAndInviteTenant(String firstName, String lastName, String email, String mobile, ProgressBar progressBar, Activity activity, PopupWindow popupWindow) {
        // Tenant validation runs in three steps: a presence check, then phone and email format,
        // then date rules by member type. Only type 0 or 2 with both dates valid reaches
        // addTenantMember.
        Toast resultToast;
        // First and last names need at least 1 character; email, mobile and unit name need at
        // least 2. For example, a one-letter email fails here with the missing data toast. The
        // mobile already carries the country code prefix, so even an empty local number passes
        // this length check.
        if (firstName.length() < 1 || lastName.length() < 1 || email.length() <= 1 || mobile.length() <= 1 || selectedUnitName.length() <= 1) {
            resultToast = Toast.makeText(activity, activity.getString(R.string.missing_data), Toast.LENGTH_SHORT);
        } else {
            // The email result is stored in the shared field. A bad mobile is reported first with
            // a toast; a bad email then returns without any message.
            emailValid = new UiHelper(activity).isValidEmail(email);
            new UiHelper(activity).isValidPhone(mobile);

            boolean mobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobile);

            if (!mobileValid) {
                Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_valid), Toast.LENGTH_LONG).show();
                return;
            }

            if (!emailValid) {
                return;
            }

            // Type 0 needs both picked dates to be valid. Type 2 had both flags set true in
            // showInvitePopup, so it passes unless a picker changed them since. Any other type
            // gets the unit error.
            if (selectedMemberType.equals("0") || selectedMemberType.equals("2")) {
                if (startDateValid && endDateValid) {
                    addTenantMember(progressBar, activity, popupWindow);
                    return;
                }
                resultToast = Toast.makeText(activity, getString(R.string.invite_error_date), Toast.LENGTH_LONG);
            } else {
                resultToast = Toast.makeText(activity, getString(R.string.invite_error_unitNotValid), Toast.LENGTH_LONG);
            }
        }
        resultToast.show();
    }

    /**
     * sets start date of tenant
     */
    private void updateStartDateLabel() {
        // Start-date counterpart of updateEndDateLabel, with the same MM/dd/yy format taken from
        // the shared calendar.
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        startDateText.setText(sdf.format(calendar.getTime()));
    }

    private boolean isIdentityBadgeShown() {
        return getIdentityBadgeFragment() != null;
    }

    /**
     * Disposing the previous subscription first stops repeated onResume calls from stacking
     * listeners; onStop disposes it as well.
     */
    private void subscribeToConnectivity() {
        if (connectivitySubscription != null) {
            connectivitySubscription.dispose();
        }
        // Whenever AppState reports connectivity, the FAB buttons, drawer and bottom bar are
        // rebuilt, so those setup methods must tolerate repeated calls. A false flag changes
        // nothing.
        connectivitySubscription = AppState.subscribeFlag(hasConnectivity -> {
            if (hasConnectivity) {
                setupFloatingButtons(getApplicationContext());
                enableDrawer();
                setupBottomNavigation(BaseActivity.this);
            }
        });
    }

    private boolean isRateOrderShown() {
        return getRateOrderFragment() != null;
    }

    /**
     * check if the fabMenu button needs to be visible
     *
     * @param neighbors
     * @param gatePass
     * @param beach
     * @param entry
     */
    public void setupFab(final Context activity, boolean allowFabMenu, boolean neighbors, boolean gatePass, boolean beach, boolean entry) {
        // Expects fab_layout, add_action and fab_menu in the current layout; there is no try here,
        // so a missing view throws.
        FrameLayout fabLayout = findViewById(R.id.fab_layout);
        addActionButton = findViewById(R.id.add_action);

        // Background alpha 0 is fully transparent and 240 out of 255 is nearly opaque, so the
        // layout dims the screen only while the menu is open.
        fabLayout.getBackground().setAlpha(0);
        fabMenu = findViewById(R.id.fab_menu);
        fabMenu.close(true);
        // This first toggle listener applies or clears a UiHelper flag on the activity as the menu
        // opens and closes.
        fabMenu.setOnMenuToggleListener(isOpen -> {
            if (isOpen) {
                UiHelper.applyFlag(BaseActivity.this);
            } else {
                UiHelper.clearFlag(BaseActivity.this);
            }
        });
        fabLayout.setVisibility(View.VISIBLE);
        // allowFabMenu selects the expandable menu. Otherwise one plain button is shown for the
        // first true flag in the order neighbors, gatePass, beach, entry, and with none true the
        // whole layout is hidden. For example, gatePass and beach both true gives the gate pass
        // button.
        if (allowFabMenu) {
            fabMenu.setVisibility(View.VISIBLE);
            addActionButton.setVisibility(View.GONE);

            if (fabMenu.isOpened()) {
                fabLayout.getBackground().setAlpha(240);
            } else {
                fabLayout.getBackground().setAlpha(0);
                fabLayout.setOnTouchListener(null);
            }

            // Without user permissions the menu is hidden, and the toggle listener and button
            // setup below are skipped.
            if (!iCommunity.getInstance().getDataManager().isUserPermissions()) {
                fabMenu.setVisibility(View.GONE);
                return;
            }

            // Sets a toggle listener that switches the background between alpha 240 when the menu
            // is open and 0 when it is closed.
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    if (opened) {
                        fabLayout.getBackground().setAlpha(240);
                    } else {
                        fabLayout.getBackground().setAlpha(0);
                    }
                }
            });

            // Passes the caller's context along; the button handlers add NEW_TASK, so it may be
            // the application context.
            setupFloatingButtons(activity);
        } else {
            if (neighbors) {
                fabMenu.setVisibility(View.GONE);
                addActionButton.setVisibility(View.VISIBLE);
                addActionButton.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, NeighborsScreen.class);
                    intent.putExtra("neighbors_title", getString(R.string.neighbors_message_title));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                });
            } else if (gatePass) {
                fabMenu.setVisibility(View.GONE);
                addActionButton.setVisibility(View.VISIBLE);
                addActionButton.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, CreateGatePass.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                });
            } else if (beach) {
                fabMenu.setVisibility(View.GONE);
                addActionButton.setVisibility(View.VISIBLE);
                addActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, CreateBeachInvitation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });

            } else if (entry) {
                fabMenu.setVisibility(View.GONE);
                addActionButton.setVisibility(View.VISIBLE);
                addActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, AddEntryPass.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            } else {
                // No single-button flag is set, so the whole FAB area is hidden.
                fabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * check user privilege in order to set up content display
     */
    public void setupFilterOptions() {
        // Binds the timeline filter rows. Rows are only made visible here, never hidden, so
        // whatever visibility the layout or earlier calls gave them stays.
        allFilter = findViewById(R.id.all);
        discussionsFilter = findViewById(R.id.discussions);
        eventsFilter = findViewById(R.id.events);
        requestsFilter = findViewById(R.id.requests_issues);

        // Discussions appear if any of bits 1, 2 or 3 is set, requests with bit 11, and events
        // with bit 10.
        if (BitFlags.isBit1Set(UserPrefs.getCommSettings()) || BitFlags.isBit2Set(UserPrefs.getCommSettings()) || BitFlags.isBit3Set(UserPrefs.getCommSettings())) {
            discussionsFilter.setVisibility(View.VISIBLE);
        }

        if (BitFlags.isBit11Set(UserPrefs.getCommSettings())) {
            requestsFilter.setVisibility(View.VISIBLE);
        }

        if (BitFlags.isBit10Set(UserPrefs.getCommSettings())) {
            eventsFilter.setVisibility(View.VISIBLE);
        }

        // The All filter restarts MainActivity with NEW_TASK instead of filtering in place.
        allFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(getApplicationContext(), "Timeline", "Filter All");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        discussionsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(getApplicationContext(), "Timeline", "Filter Discussion");
                // filterLayout is the field assigned in toggleFilterLayout, which calls this
                // method, so this handler assumes that path ran first.
                filterLayout.setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(), DiscussionsViewScreen.class);
                intent.putExtra("type", "all_discussions");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        eventsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(getApplicationContext(), "Timeline", "Filter Events");
                Intent intent = new Intent(getApplicationContext(), EventsScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        requestsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(getApplicationContext(), "Timeline", "Filter Issues");
                Intent intent = new Intent(getApplicationContext(), PublicIssuesScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * called to display different options for the change image button
     *
     * @param activity
     * @param limit
     */
    public void showChangePictureDialog(final Activity activity, final int limit, int requestCode) {
        // By position in the change_pic_options array, option 0 is the gallery picker and option 1
        // is the camera.
        String[] options = iCommunity.getInstance().getResources().getStringArray(R.array.change_pic_options);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle(activity.getString(R.string.change_pic_dialog_title));

        alertDialog.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // if gallery option is clicked
                        // launch image picker from utility method
                        openImagePicker(activity, limit, requestCode);
                        break;
                    // The camera request code follows the picker code: 103 maps to 101 and
                    // anything else to 100. So 103 and 101 both replace the previous images in
                    // onActivityResult, while 102 and 100 add to them.
                    case 1:
                        // set the camera code accordingly
                        int cameraRequest = requestCode == 103 ? 101 : 100;

                        // Launch camera intent utility method
                        launchCameraIntent(cameraRequest);

                        break;
                }
            }
        });
        // show alert dialog
        alertDialog.create().show();
    }

    /**
     * sets button text for actionButtons on popups
     *
     * @param button
     * @param text
     */
    public void setButtonText(Button button, String text) {
        // Null-tolerant setter for popups whose layouts may lack the button.
        if (button != null) {
            button.setText(text);
        }
    }

    /**
     * Show options for given comment
     */
    public void showCommentOptions(int position, int commentType, String memberId, String objectId, List<Boolean> booleanList, CommentsAdapter commentsAdapter) {
        // DeleteCommentClickListener receives the options and all the comment context, so it
        // decides what each option does; this dialog only lists the comment_options strings.
        final String[] options = getApplicationContext().getResources().getStringArray(R.array.comment_options);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActivity.this);
        alertDialog.setTitle("");
        alertDialog.setItems(options, new DeleteCommentClickListener(BaseActivity.this,
                options, memberId, objectId, position, commentType, booleanList, commentsAdapter));
        alertDialog.create().show();
    }

    /**
     * set bottom navigation bar
     *
     * @param activity
     */
    public void setupBottomNavigation(final AppCompatActivity activity) {
        // Exceptions are caught and logged; for example, in a layout without bottom_navigation_bar
        // the first call on the missing view throws and lands in the catch.
        try {
            bottomNavigation = findViewById(R.id.bottom_navigation_bar);


            // Logged-out users get no bar at all, and the early return also skips attaching the
            // tab listener.
            if (!getCommunityApp().isLoggedIn()) {
                bottomNavigation.setVisibility(View.GONE);
                return;
            }

            if (bottomNavigation != null) {

                // Items are removed first because this method runs repeatedly, on connectivity
                // changes and notification broadcasts, and would otherwise add five more tabs each
                // time.
                bottomNavigation.removeAllItems();

                // Without user permissions the bar is still built, but hidden.
                if (iCommunity.getInstance().getDataManager().isUserPermissions()) {
                    bottomNavigation.setVisibility(View.VISIBLE);
                } else {
                    bottomNavigation.setVisibility(View.GONE);
                }

                // Create items
                AHBottomNavigationItem social = new AHBottomNavigationItem(R.string.bottom_nav_social, R.drawable.ic_home, R.color.bottom_navigation_background);
                AHBottomNavigationItem services = new AHBottomNavigationItem(R.string.bottom_nav_manage, R.drawable.ic_services, R.color.bottom_navigation_background);
                AHBottomNavigationItem discover = new AHBottomNavigationItem(R.string.bottom_nav_discover, R.drawable.ic_discover, R.color.bottom_navigation_background);
                AHBottomNavigationItem notifications = new AHBottomNavigationItem(R.string.bottom_nav_notifications, R.drawable.ic_notifications, R.color.bottom_navigation_background);
                AHBottomNavigationItem shop = new AHBottomNavigationItem(R.string.bottom_nav_shop, R.drawable.ic_profile, R.color.bottom_navigation_background);

                // Add items
                bottomNavigation.addItem(social);
                // The order of adding fixes the tab indexes used everywhere else: 0 social, 1
                // services, 2 shop, 3 discover, 4 notifications. These match the cases in
                // switchFragment and the badge index 4.
                bottomNavigation.addItem(services);
                bottomNavigation.addItem(shop);
                bottomNavigation.addItem(discover);
                bottomNavigation.addItem(notifications);

                // Icons are reset with tab 0 shown as selected, and switchFragment swaps the
                // selected icon per tab afterwards. The shop item is created with ic_profile and
                // gets ic_shop here.
                bottomNavigation.getItem(0).setDrawable(R.drawable.ic_home_selected);
                bottomNavigation.getItem(1).setDrawable(R.drawable.ic_services);
                bottomNavigation.getItem(2).setDrawable(R.drawable.ic_shop);
                bottomNavigation.getItem(3).setDrawable(R.drawable.ic_discover);
                bottomNavigation.getItem(4).setDrawable(R.drawable.ic_notifications);

                // Set background color
                bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(activity, R.color.bottom_navigation_background));

                // Change colors
                bottomNavigation.setAccentColor(ContextCompat.getColor(activity, R.color.bottom_navigation_selected));
                bottomNavigation.setInactiveColor(ContextCompat.getColor(activity, R.color.lyve_gray_opacity50));
                bottomNavigation.setTitleTextSize(30f, 30f);

                bottomNavigation.setTitleTypeface(iCommunity.getInstance().getGroteskBold());
                bottomNavigation.setForceTint(true);
                bottomNavigation.setTranslucentNavigationEnabled(true);
                bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
                bottomNavigation.setColored(false);

                // Notification badge
                com.aurelhubert.ahbottomnavigation.notification.AHNotification.Builder builder = new com.aurelhubert.ahbottomnavigation.notification.AHNotification.Builder();
                // The badge text is the unread notification count from UserPrefs, and the badge is
                // shown on tab 4 only when that count is at least 1.
                builder.setText(String.valueOf(UserPrefs.getNotificationCounter()));
                builder.setBackgroundColor(ContextCompat.getColor(activity, R.color.lyve_orange_dark));
                builder.setTextColor(ContextCompat.getColor(activity, R.color.lyve_white));
                final com.aurelhubert.ahbottomnavigation.notification.AHNotification badge = builder.build();

                if (UserPrefs.getNotificationCounter() >= 1) {
                    bottomNavigation.setNotification(badge, 4);
                }
                // call function to switch between fragments
                bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
                    // Opening tab 4 zeroes the stored counter, clears the app badge count through
                    // SessionManager and blanks the tab's badge. Returning true lets the tab
                    // become selected.
                    switchFragment(position, activity);
                    if (position == 4) {
                        UserPrefs.setNotificationCounter(0);
                        SessionManager.updateBadgeCount(getApplicationContext(), 0, "", "");
                        bottomNavigation.setNotification("", 4);
                    }
                    return true;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * display popup to switch between different communities
     */
    public void showCommunitySwitcher() {
        // Full-screen popup that lists communityAdapter's entries and has a button opening
        // AddCommunityScreen; communityAdapter comes from setupDrawer.
        LayoutInflater layoutInflater = getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.community_switcher_poup, null);

        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

        ImageView close = view.findViewById(R.id.close);

        close.setOnClickListener(v -> popup.dismiss());

        ListView communitySwitchList = view.findViewById(R.id.communities);

        communitySwitchList.setAdapter(communityAdapter);

        Button actionButton = view.findViewById(R.id.actionButton);

        actionButton.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AddCommunityScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        setButtonText(actionButton, getString(R.string.add_communities));
    }

    /**
     * binds the view pager and the expanded image layout
     *
     * @param activity
     */
    public void bindViews(final Context activity) {
        // Only stores the pager and the expanded-image layout for the getters and onBackPressed;
        // the activity argument is not used.
        viewPager = findViewById(R.id.pager);
        // Get handler for expanded images ui
        expandedImageLayout = findViewById(R.id.expanded_image_layout);


    }

    /**
     * build list of navigation items for side menu
     *
     * @param activity
     * @return
     */
    public List<NavigationItem> buildDrawerItems(final Context activity) {
        // Builds fifteen entries from array positions 0 to 14, so navigation_drawer_items needs at
        // least 15 strings. The third NavigationItem argument is 1 for most entries, 3 for the
        // second and 2 for the third.
        List<NavigationItem> menuItems = new ArrayList<>();

        String[] drawerList = activity.getResources().getStringArray(R.array.navigation_drawer_items);

        // Get the array of drawable resources (in which the icons for each menu item are stored) and add them to the array list
        TypedArray drawableResources = activity.getResources()
                .obtainTypedArray(R.array.navigation_drawer_icons);

        /**
         * Add each menu item to the drawer menu. The first argument in each item defines the name of the menu option,
         * the second argument defines the icon, and the third argument defines the type of the option
         **/
        menuItems.add(new NavigationItem(drawerList[0], drawableResources.getResourceId(0, -1), 1));
        // getResourceId returns the default -1 when the icon array has no resource at that index.
        menuItems.add(new NavigationItem(drawerList[1], drawableResources.getResourceId(1, -1), 3));
        menuItems.add(new NavigationItem(drawerList[2], drawableResources.getResourceId(2, -1), 2));
        // The fourth entry's label has the app name appended after a space.
        menuItems.add(new NavigationItem(drawerList[3] + " " + getString(R.string.app_name), drawableResources.getResourceId(3, -1), 1));
        menuItems.add(new NavigationItem(drawerList[4], drawableResources.getResourceId(4, -1), 1));
        menuItems.add(new NavigationItem(drawerList[5], drawableResources.getResourceId(5, -1), 1));
        menuItems.add(new NavigationItem(drawerList[6], drawableResources.getResourceId(6, -1), 1));
        menuItems.add(new NavigationItem(drawerList[7], drawableResources.getResourceId(7, -1), 1));
        menuItems.add(new NavigationItem(drawerList[8], drawableResources.getResourceId(8, -1), 1));
        menuItems.add(new NavigationItem(drawerList[9], drawableResources.getResourceId(9, -1), 1));
        menuItems.add(new NavigationItem(drawerList[10], drawableResources.getResourceId(10, -1), 1));
        menuItems.add(new NavigationItem(drawerList[11], drawableResources.getResourceId(11, -1), 1));
        // Icon indexes match item indexes up to 11; items 12, 13 and 14 take icons 10, 12 and 13.
        menuItems.add(new NavigationItem(drawerList[12], drawableResources.getResourceId(10, -1), 1));
        menuItems.add(new NavigationItem(drawerList[13], drawableResources.getResourceId(12, -1), 1));
        menuItems.add(new NavigationItem(drawerList[14], drawableResources.getResourceId(13, -1), 1));

        return menuItems;
    }

    /**
     * display filter options on timeline
     *
     * @param activity
     */
    public void toggleFilterLayout(Context activity) {
        // Only users with permissions can open the filter. Each call flips the layout between
        // shown and hidden, then rebinds the filter rows.
        if (iCommunity.getInstance().getDataManager().isUserPermissions()) {
            filterLayout = findViewById(R.id.filter_layout);

            // A tap anywhere on the filter layout itself hides it again.
            if (filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
            } else {
                filterLayout.setVisibility(View.VISIBLE);
                filterLayout.bringToFront();
            }

            // set onClickListener on filter layout
            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterLayout.setVisibility(View.GONE);
                }
            });

            setupFilterOptions();
        }
    }

    /**
     * Back always finishes the activity. The back and skip views are only made visible here, never
     * hidden, so their layout visibility applies when the flags are false.
     */
    public void setupHeader(String pageTitle, boolean back, boolean skip) {
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v -> finish());
        TextView pageTitleView = findViewById(R.id.pageTitle);
        pageTitleView.setText(pageTitle);
        TextView skipButton = findViewById(R.id.skipStep);

        if (back) {
            backButton.setVisibility(View.VISIBLE);
        }

        if (skip) {
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setup header bar action buttons
     *
     * @param pageTitle
     * @param menuButton
     */
    public void setupPageHeader(String pageTitle, boolean menuButton) {
        // Everything runs inside a try, so a layout missing any referenced view logs the exception
        // and leaves the rest of the header unset.
        try {
            pageTitleText = findViewById(R.id.pageTitleHeader);
            pageTitleText.setText(pageTitle);
            String id = UserPrefs.getUserId().trim();

            RelativeLayout layout = findViewById(R.id.pageHeaderView);
            ImageView menuButtonView = findViewById(R.id.menu);

            ImageButton backButton = findViewById(R.id.back);

            FrameLayout inboxButton = findViewById(R.id.inbox_layout);
            ImageView filterButton = findViewById(R.id.filter);
            TextView editProfileButton = findViewById(R.id.editProfile);
            ImageView favoriteButton = findViewById(R.id.favorite);
            TextView unRead = findViewById(R.id.inbox_not_seen_notification_count);

            headerErrorLayout = findViewById(R.id.header_error);
            connectionErrorText = findViewById(R.id.connection_error_text);

            // The unread badge shows the stored message counter; opening the inbox zeroes that
            // counter and hides the badge before navigating.
            if (UserPrefs.getMessageCounter() > 0 && unRead != null) {
                unRead.setVisibility(View.VISIBLE);
                unRead.setText(String.valueOf(UserPrefs.getMessageCounter()));
            }

            // This takes the user to her/his inbox screen
            inboxButton.setOnClickListener(v -> {
                UserPrefs.setMessageCounter(0);
                unRead.setVisibility(View.GONE);
                UiHelper.openInbox(getApplicationContext());
            });

            // The inbox is enabled only for logged-in users, and SessionManager.showVerifyPrompt
            // receives the same login state together with the error text and layout.
            if (getCommunityApp().isLoggedIn()) {
                inboxButton.setEnabled(true);
            } else {
                inboxButton.setEnabled(false);
            }

            SessionManager sessionManager = new SessionManager(getApplicationContext());
            sessionManager.showVerifyPrompt(getCommunityApp().isLoggedIn(), connectionErrorText, headerErrorLayout);

            // With menuButton false, the back button finishes the activity; with true, no click
            // listener is set on it here.
            if (!menuButton) {
                backButton.setOnClickListener(v -> finish());
            }

            // These three lines run whatever menuButton is, so after this method back is visible
            // and the inbox and menu icons are hidden.
            findViewById(R.id.back).setVisibility(View.VISIBLE);
            findViewById(R.id.inbox_layout).setVisibility(View.GONE);
            findViewById(R.id.menu).setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context with LanguageSettings.appLocale so resources resolve in the app's
     * chosen language, then applies newBase's own configuration as the override.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, LanguageSettings.appLocale));
        applyOverrideConfiguration(newBase.getResources().getConfiguration());
    }

    /**
     * loads the user's active units into the spinner
     *
     * @param spinner
     * @param activity
     */
    public void loadUserProperties(final MyCustomSpinner spinner, final Activity activity) {
        // SocialRepository delivers the user's areas to this subscriber. Errors are ignored, so on
        // failure the spinner keeps its previous adapter, or none.
        SocialRepository.setUserProperties(new rx.Subscriber<AreasResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AreasResponse areasResponse) {
                try {
                    // Only a message of "success" replaces the lists; any other response leaves
                    // the old units in place.
                    if (areasResponse.message.equals("success")) {
                        // The lists are cleared before refilling so that opening the invite popup
                        // again doesn't duplicate units.
                        clearUnitLists();

                        for (int i = 0; i < areasResponse.properties.propertyItems.size(); i++) {
                            // Only units whose status equals "active" are added, so spinner
                            // positions count active units only. For example, items with statuses
                            // active, pending, active fill positions 0 and 1 with the first and
                            // third items.
                            if (areasResponse.properties.propertyItems.get(i).status.equals("active")) {
                                unitNames.add(areasResponse.properties.propertyItems.get(i).unit_name);
                                unitStatuses.add(areasResponse.properties.propertyItems.get(i).status);
                                unitIds.add(areasResponse.properties.propertyItems.get(i).unit_id);
                                // memberType is parsed to an Integer. A non-numeric value throws
                                // here, the catch logs it, and the spinner keeps its old adapter
                                // while the lists hold only the units added so far.
                                memberTypes.add(Integer.valueOf(areasResponse.properties.propertyItems.get(i).memberType));
                                unitStartDates.add(areasResponse.properties.propertyItems.get(i).startDate);
                                unitEndDates.add(areasResponse.properties.propertyItems.get(i).endDate);
                            }
                        }

                        // The adapter is built on unitNames, so spinner position i is list index i
                        // in every parallel list.
                        ArrayAdapter<String> propertyAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_bold, unitNames);
                        propertyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        spinner.setAdapter(propertyAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, activity);
    }


    /**
     * Empty hook that RefreshTimerTask runs one second after a successful account switch;
     * subclasses that need to reload override it.
     */
    public void refreshData() {

    }

    public AHBottomNavigation getBottomNavigation() {
        return bottomNavigation;
    }

    /**
     * Acts only when the FAB menu exists and is visible: it rebuilds the drawer, closes an open
     * menu and reloads the header avatar.
     */
    public void updateProfileImage() {
        if (fabMenu != null && fabMenu.getVisibility() == View.VISIBLE) {
            enableDrawer();
            if (fabMenu.isOpened()) {
                fabMenu.close(true);
            }

            // A stored profile path of 2 characters or fewer counts as none, and null is passed to
            // loadCircleImage instead.
            if (UserPrefs.getResizedProfile().length() > 2) {
                SessionManager.loadCircleImage(getApplicationContext(), profileImage, UserPrefs.getResizedProfile());
            } else {
                SessionManager.loadCircleImage(getApplicationContext(), profileImage, null);
            }
        }

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public LinearLayout getExpandedImageLayout() {
        return expandedImageLayout;
    }

    /**
     * restarts the activity without transition animations
     */
    public void restartActivity() {
        // Finishes the activity and starts it again with the same intent;
        // overridePendingTransition(0, 0) after each call suppresses both the exit and the enter
        // animation.
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    /**
     * utility method in order to get the Application instance manipulation methods of the Application class (i.e iCommunity)
     *
     * @return iCommunity An instance of the Application class, giving access to the functions defined in it
     */
    public iCommunity getCommunityApp() {
        // The cast assumes getApplication returns an iCommunity; any other Application type throws
        // ClassCastException.
        return (iCommunity) getApplication();
    }

    /**
     * @param position
     * @param activity
     */
    public void switchFragment(int position, AppCompatActivity activity) {
        // Maps a bottom tab index to a fragment and updates the five tab icons so only the chosen
        // tab shows its selected drawable. It then replaces R.id.content, leaving a back stack
        // that holds only that fragment. Positions outside 0 to 4 leave fragment null and do
        // nothing.
        Fragment fragment = null;
        Bundle arguments = new Bundle();
        String pageTitle = "";

        switch (position) {
            case 0:
                bottomNavigation.getItem(0).setDrawable(R.drawable.ic_home_selected);
                bottomNavigation.getItem(1).setDrawable(R.drawable.ic_services);
                bottomNavigation.getItem(2).setDrawable(R.drawable.ic_shop);
                bottomNavigation.getItem(3).setDrawable(R.drawable.ic_discover);
                bottomNavigation.getItem(4).setDrawable(R.drawable.ic_notifications);

                Analytics.logEvent(activity, "Timeline", "View Timeline");
                fragment = new TimelineFragment();
                pageTitle = UserPrefs.getCommunityName();
                break;

            case 1:
                bottomNavigation.getItem(0).setDrawable(R.drawable.ic_home);
                bottomNavigation.getItem(1).setDrawable(R.drawable.ic_services_selected);
                bottomNavigation.getItem(2).setDrawable(R.drawable.ic_shop);
                bottomNavigation.getItem(3).setDrawable(R.drawable.ic_discover);
                bottomNavigation.getItem(4).setDrawable(R.drawable.ic_notifications);
                Analytics.logEvent(activity, "Manage_Issues_and_Services", "Manage Issues And Requests");
                fragment = new MaintenanceFragment();
                pageTitle = getString(R.string.bottom_nav_manage);
                arguments.putString("manage", "my_services");
                break;
            case 2:
                bottomNavigation.getItem(0).setDrawable(R.drawable.ic_home);
                bottomNavigation.getItem(1).setDrawable(R.drawable.ic_services);
                bottomNavigation.getItem(2).setDrawable(R.drawable.ic_shop_selected);
                bottomNavigation.getItem(3).setDrawable(R.drawable.ic_discover);
                bottomNavigation.getItem(4).setDrawable(R.drawable.ic_notifications);
                Analytics.logEvent(activity, "Shop", "Shop");
                fragment = new ShopTabFragment();
                pageTitle = getString(R.string.shop_title);
                break;

            case 3:
                bottomNavigation.getItem(0).setDrawable(R.drawable.ic_home);
                bottomNavigation.getItem(1).setDrawable(R.drawable.ic_services);
                bottomNavigation.getItem(2).setDrawable(R.drawable.ic_shop);
                bottomNavigation.getItem(3).setDrawable(R.drawable.ic_discover_selected);
                bottomNavigation.getItem(4).setDrawable(R.drawable.ic_notifications);
                Analytics.logEvent(activity, "Discover", "View Discover Categories");
                fragment = new DiscoverFragment();
                pageTitle = getString(R.string.community_cat_title);
                break;

            case 4:
                bottomNavigation.getItem(0).setDrawable(R.drawable.ic_home);
                bottomNavigation.getItem(1).setDrawable(R.drawable.ic_services);
                bottomNavigation.getItem(2).setDrawable(R.drawable.ic_shop);
                bottomNavigation.getItem(3).setDrawable(R.drawable.ic_discover);
                bottomNavigation.getItem(4).setDrawable(R.drawable.ic_notifications_selected);
                Analytics.logEvent(getApplicationContext(), "Notifications", "Notifications");
                fragment = new NotificationsFragment();
                pageTitle = getString(R.string.notification_title);
                break;
        }
        if (fragment != null) {
            // A finishing activity gets no transaction, so no fragment is added to an activity on
            // its way out.
            if (activity.isFinishing()) {
                return;
            }

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Tapping the tab already shown does nothing, because the current fragment's class
            // name is compared with the new one. When content is empty, currentFragment is null,
            // getClass throws, the catch logs it and the switch goes on.
            try {
                Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
                String currentFragmentName = currentFragment.getClass().getName();
                Fragment desiredFragment = fragment;
                String desiredFragmentName = desiredFragment.getClass().getName();
                if (desiredFragmentName.equals(currentFragmentName)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pops once per existing entry, then once more for everything with flag 1
            // (POP_BACK_STACK_INCLUSIVE). The pops are queued and run before the commit below, so
            // the new tab ends up as the only back-stack entry. For example, with 2 entries on the
            // stack, three pops are queued and then one replace.
            int stackDepth = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < stackDepth; i++) {
                fragmentManager.popBackStack();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, fragment);
            // clear back stack
            fragmentManager.popBackStack(null, 1);

            // Add parameters to fragment
            arguments.putString("pageTitle", pageTitle);
            // Arguments are set before the commit. Every tab gets pageTitle, and the services tab
            // also gets manage=my_services.
            fragment.setArguments(arguments);

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    /**
     * method that is called when an image has finished loading from the camera or the image picker
     *
     * @param selectedImages List of actual bitmaps of the selected images
     * @param imageParts     List of MultipartBody parts of the saved images
     * @param imageWidth     Width of the image (applicable only for an image)
     * @param imageHeight    Height of the image (applicable only for an image)
     * @param path           Path of the image on disk
     * @param source         Flag passed by the caller
     */
    public void onImagesReady(ArrayList selectedImages, ArrayList<MultipartBody.Part> imageParts, String imageWidth, String imageHeight, String path, int source) {
        // Called from onActivityResult with the accumulated bitmaps and parts, the last image's
        // unscaled width and height, its saved path, and source 4; this default only logs.
        AppLogger.debug("Data Received");
    }

    /**
     * dismiss progress dialog
     *
     * @param switchProgressDialog
     */
    public void dismissProgress(ProgressDialog switchProgressDialog) {
        // Dismisses the given dialog. A null argument throws, so the switch paths need
        // showSwitchProgress to have run first.
        switchProgressDialog.dismiss();
    }

    /**
     * timer to update screens after every switch
     */
    public void scheduleRefresh() {
        // Each call makes a new Timer, which runs RefreshTimerTask once after 1000 ms on the
        // Timer's own thread, not the main thread.
        Timer timer = new Timer();
        RefreshTimerTask refreshTask = new RefreshTimerTask();
        long refreshDelay = 1000;
        timer.schedule(refreshTask, refreshDelay);
    }

    /**
     * sets up menu drawer when it is enabled
     */
    protected void enableDrawer() {
        // Shortcut for setupDrawer(true), used by connectivity updates and updateProfileImage.
        boolean enabled = true;
        setupDrawer(enabled);
    }

    /**
     * populate fields for drawer (menu on left side)
     *
     * @param enabled
     */
    protected void setupDrawer(boolean enabled) {
        // Any exception in the drawer setup is caught and logged, which can leave the drawer only
        // partly set up.
        try {
            ImageView navigationImageView = findViewById(R.id.menu);
            // Initialize the drawer
            drawerLayout = findViewById(R.id.drawer_layout);
            // When disabled, the menu icon is hidden and the drawer is locked closed so it can't
            // be swiped open.
            if (!enabled) {
                navigationImageView.setVisibility(View.GONE);
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                return;
            }

            // These lists are handed to CommunitySwitchAdapter below and filled at the end of this
            // method from the comma-separated community strings.
            List<String> communityName = new ArrayList<String>();
            List<String> communityState = new ArrayList<String>();
            List<String> communityIds = new ArrayList<String>();

            // Layouts without drawer_layout stop here, after the lists are created.
            if (drawerLayout == null) {
                return;
            }

            setDrawerWidth();

            // Invalidates the options menu on each open and close; adding it as a drawer listener
            // is what makes those callbacks fire.
            drawerToggle = new ActionBarDrawerToggle(BaseActivity.this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    supportInvalidateOptionsMenu();
                }
            };
            // We'll also need this as a listener, so we know when the drawer is opened
            drawerLayout.addDrawerListener(drawerToggle);

            // The menu icon opens the drawer from the start edge and logs the view.
            navigationImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(GravityCompat.START);
                    Analytics.trackEvent("SIDE MENU", "View Side menu");
                }
            });

            drawerList = findViewById(R.id.drawerList);
            LinearLayout logoutButton = findViewById(R.id.logoutView);

            // Logout passes the application context and true, so logoutUser navigates to the
            // welcome or launcher screen with NEW_TASK.
            logoutButton.setOnClickListener(v -> {
                Analytics.logout();
                Analytics.logEvent(getApplicationContext(), "Side_menu", "Menu Logout");
                logoutUser(getApplicationContext(), true);
            });

            // Set nav drawer background color
            drawerList.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.side_menu_bg));

            List<NavigationItem> drawerItems = buildDrawerItems(BaseActivity.this);

            // Build the navigation drawer adapter for setting up its items
            drawerAdapter = new DrawerAdapter(BaseActivity.this, drawerItems);

            // From API 19 the list is padded by the status bar height so its content starts below
            // the bar.
            if (19 <= Build.VERSION.SDK_INT) {
                drawerList.setPadding(0, UiHelper.getStatusBarHeight(this), 0, 0);
            }


            // Set the onItemClick listener for the drawer items
            drawerList.setOnItemClickListener(drawerItemClickListener);

            drawerToggle.setDrawerIndicatorEnabled(enabled);

            // The header is attached only once. When the list already has a header the method
            // returns here, so later calls leave the header, avatar, adapter and community lists
            // as the first call set them.
            boolean attachHeader = drawerList.getHeaderViewsCount() <= 0;

            if (!attachHeader) {
                return;
            }

            LayoutInflater li = getLayoutInflater();
            // Adding side menu header view
            View headerView = li.inflate(R.layout.side_menu_header, null, false);

            ImageButton arrowButton = headerView.findViewById(R.id.arrow_layout);
            LinearLayout communitySwitchLayout = headerView.findViewById(R.id.community_view);
            arrowButton.setImageResource(R.drawable.menu_arrow);

            // The community switcher row is tappable only for logged-in users.
            communitySwitchLayout.setEnabled(false);
            if (getCommunityApp().isLoggedIn()) {
                communitySwitchLayout.setEnabled(true);
            }

            communitySwitchLayout.setOnClickListener(v -> showCommunitySwitcher());

            // Reading the name has its own try, so a failure shows an empty username instead of
            // ending the whole setup.
            String usernameValue;
            try {
                usernameValue = UserPrefs.getName();
            } catch (Exception e) {
                e.printStackTrace();
                usernameValue = null;
            }

            editProfileImage = headerView.findViewById(R.id.editProfile);

            editProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
                }
            });

            profileImage = headerView.findViewById(R.id.userProfile);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    UiHelper.openProfile(UserPrefs.getUserId(), getApplicationContext());
                }
            });

            usernameText = headerView.findViewById(R.id.username);

            usernameText.setTypeface(iCommunity.getInstance().getGroteskMedium());

            TextView communityNameView = headerView.findViewById(R.id.community);

            // The adapter is created with the community lists still empty; they are filled below,
            // once the header is attached.
            communityAdapter = new CommunitySwitchAdapter(getApplicationContext(), this, communityName, communityState, communityIds);

            usernameText.setText(usernameValue);

            if (!UserPrefs.getCommunityName().isEmpty()) {
                communityNameView.setText(UserPrefs.getCommunityName());
            }

            if (UserPrefs.getResizedProfile().length() > 2) {
                SessionManager.loadCircleImage(getApplicationContext(), profileImage, UserPrefs.getResizedProfile());
            } else {
                SessionManager.loadCircleImage(getApplicationContext(), profileImage, null);
            }

            // The adapter is set before the header is added. ListView positions count the header,
            // so drawer clicks arrive shifted by one relative to drawerItems.
            drawerList.setAdapter(drawerAdapter);

            // Adding header view to the ListView
            drawerList.addHeaderView(headerView);

            // The three stored lists are split on commas, with surrounding spaces removed; for
            // example, "A , B" becomes A and B. Names, ids and states are matched by index.
            List<String> commName = Arrays.asList(UserPrefs.getCommunitiesList().split("\\s*,\\s*"));
            List<String> commId = Arrays.asList(UserPrefs.getCommunitiesListIds().split("\\s*,\\s*"));
            List<String> commState = Arrays.asList(UserPrefs.getCommunitiesStates().split("\\s*,\\s*"));

            // Entries are added only when there are two or more names, so a single community
            // leaves the switcher empty. The loop indexes states and ids by the name count, so all
            // three stored strings need the same number of entries.
            if (commName.size() > 1) {
                for (int i = 0; i < commName.size(); i++) {
                    communityName.add(commName.get(i));
                    communityState.add(commState.get(i));
                    communityIds.add(commId.get(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * display popup so user can invite family members
     *
     * @param activity
     */
    public void showInviteFamilyPopup(final Activity activity) {
        // Household invite form. Close returns to the invite chooser, and the button stores the
        // inputs in the shared fields before calling validateInvite.
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.invite_family_member, null);

        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

        ImageButton close = view.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                showInvitePopup(activity);
            }
        });

        final EditText firstName = view.findViewById(R.id.firstName);
        final EditText lastName = view.findViewById(R.id.lastName);
        final EditText mobile = view.findViewById(R.id.mobile);
        final EditText email = view.findViewById(R.id.email);
        // Kept in the field so validateInvite can disable it during checks and re-enable it on
        // failure.
        inviteButton = view.findViewById(R.id.actionButton);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        final CountryCodePicker countryCodePicker = view.findViewById(R.id.countryCode);

        setButtonText(inviteButton, getString(R.string.invite_button_text));
        inviteButton.setOnClickListener(v -> {
            String userPhoneNumber = mobile.getText().toString().trim();

            // One leading zero is dropped before the country code is prepended; for example,
            // "0123456" with code "+44" becomes "+44123456". Only the first zero is removed.
            if (userPhoneNumber.startsWith("0")) {
                userPhoneNumber = userPhoneNumber.replaceFirst("0", "");
            }

            BaseActivity.this.firstName = firstName.getText().toString();
            BaseActivity.this.lastName = lastName.getText().toString();
            BaseActivity.this.mobile = countryCodePicker.getSelectedCountryCodeWithPlus() + userPhoneNumber;
            BaseActivity.this.email = email.getText().toString().trim();

            // Names are not trimmed here, unlike in the neighbor form, so surrounding spaces count
            // toward the length checks.
            validateInvite(BaseActivity.this.firstName, BaseActivity.this.lastName, BaseActivity.this.email, BaseActivity.this.mobile, progressBar, activity, popup);
        });

    }

    /**
     * shows the order rating popup when one is pending
     */
    protected void showRateOrderIfNeeded() {
        // Four guards: a bottom bar must exist, no rating dialog may be attached, the current tab
        // must be 0 or 2, and the rate flag in UserPrefs must be set.
        if (bottomNavigation == null) {
            return;
        }

        if (isRateOrderShown()) {
            return;
        }

        if ((bottomNavigation.getCurrentItem() != 0 && bottomNavigation.getCurrentItem() != 2) || !UserPrefs.isRateOrderFlag()) {
            return;
        }

        // Cancels the system notification for the pending rating, by its stored id, before the
        // dialog is shown.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(UserPrefs.getRateOrderNotificationId());

        // The flag is cleared before the dialog is added, so a second broadcast can't open another
        // dialog even before the tag lookup can see this one.
        UserPrefs.setRateOrderFlag(false);

        // The dialog receives the stored order id and merchant name from UserPrefs.
        OrderRatingDialog orderRatingDialog = OrderRatingDialog.newInstance(UserPrefs.getRateOrderId(), UserPrefs.getRateOrderMerchantName());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(orderRatingDialog, "rateOrder");

        ft.commitAllowingStateLoss();
    }

    /**
     * validates inviting household members
     *
     * @param firstName
     * @param lastName
     * @param email
     * @param mobile
     * @param progressBar
     * @param activity
     * @param popupWindow
     */
    public void validateInvite(String firstName, String lastName, String email, String mobile, ProgressBar progressBar, Activity activity, PopupWindow popupWindow) {
        // Household validation. The button is disabled for the duration and re-enabled on every
        // path that doesn't send; after a send it stays disabled.
        Toast resultToast;

        inviteButton.setEnabled(false);

        // Same presence rules as validateAndInviteTenant; with no unit selected, the empty unit
        // name fails here.
        if (firstName.length() < 1 || lastName.length() < 1 || email.length() <= 1 || mobile.length() <= 1 || selectedUnitName.length() <= 1) {
            resultToast = Toast.makeText(activity, activity.getString(R.string.missing_data), Toast.LENGTH_SHORT);
        } else {
            emailValid = new UiHelper(activity).isValidEmail(email);
            new UiHelper(activity).isValidPhone(mobile);

            boolean mobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobile);

            if (!mobileValid) {
                inviteButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_valid), Toast.LENGTH_LONG).show();
                return;
            }

            if (!emailValid) {
                inviteButton.setEnabled(true);
                return;
            }

            // Member type "1" may not invite household members; every other type, including an
            // unrecognised one, sends the invite.
            if (selectedMemberType.equals("1")) {
                resultToast = Toast.makeText(activity, activity.getString(R.string.invite_error), Toast.LENGTH_LONG);
            } else {

                inviteHouseholdMember(progressBar, activity, popupWindow);
                return;
            }
        }
        // the invite was not sent, so let the user try again
        inviteButton.setEnabled(true);
        resultToast.show();
    }

    /**
     * ListView positions include the header, so position 1 is drawer item 0, position 4 is item 3,
     * and so on. Position 0 (the header) and positions without a case only close the drawer.
     */
    public void onDrawerItemSelected(int position, Activity activity) {
        // allowBluetooth simply holds isLoggedIn(). Items guarded by it do nothing for unverified
        // users, apart from closing the drawer.
        boolean allowBluetooth = iCommunity.getInstance().isLoggedIn();

        switch (position) {
            case 1:
                Analytics.logEvent(activity, "Side_menu", "Neighbors");

                // Neighbors requires login and shows a verification toast otherwise; the cases
                // below guarded by allowBluetooth do nothing when logged out.
                if (!iCommunity.getInstance().isLoggedIn()) {
                    Toast.makeText(activity, activity.getString(R.string.verify_msg), Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent neighbors = new Intent(activity, NeighborsScreen.class);
                neighbors.putExtra("neighbors_title", activity.getString(R.string.neighbors_title));
                neighbors.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(neighbors);
                break;

            case 4:
                Analytics.logEvent(activity, "Side_menu", "Invite To iCommunity");
                if (allowBluetooth) {
                    showInvitePopup(activity);
                }
                break;

            // Cases 5 and 6 start their screens from this activity without NEW_TASK; the other
            // cases use the activity passed in.
            case 5:
                Intent intent2 = new Intent(this, RequestsAndPermissionsActivity.class);
                startActivity(intent2);
                break;

            case 6:
                Analytics.trackEvent("SIDE MENU", "Open all projects screen from side menu\n");
                Intent intent = new Intent(this, ReferralsProgramScreen.class);
                startActivity(intent);
                break;

            case 7:
                if (allowBluetooth) {
                    Analytics.logEvent(activity, "Side_menu", "Gate Pass");
                    Analytics.trackEvent("SIDE MENU", "Open Gate Pass From Sidemenu");

                    Intent intent3 = new Intent(activity, ManageVisitors.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent3);
                }
                break;

            case 8:
                if (allowBluetooth) {
                    Analytics.logEvent(activity, "Side_menu", "Beach Pass");
                    Intent intent3 = new Intent(activity, ManageBeachPasses.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent3);
                }
                break;

            case 9:
                if (allowBluetooth) {
                    Analytics.logEvent(activity, "Side_menu", "Entry Pass");
                    Intent intent4 = new Intent(activity, ManageEntryPasses.class);
                    intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent4);
                }
                break;

            // Opens IssuesFragment2 in the content area unless it is already there; that early
            // return also skips closing the drawer.
            case 10:

                Analytics.logEvent(getApplicationContext(), "PLUS_button", "Plus Button Issue");
                Fragment issue = new IssuesFragment2();

                String pageTitle = getString(R.string.issue_report);

                FragmentManager fragmentManager = getSupportFragmentManager();
                try {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
                    String currentFragmentName = currentFragment.getClass().getName();
                    Fragment desiredFragment = issue;
                    String desiredFragmentName = desiredFragment.getClass().getName();
                    if (desiredFragmentName.equals(currentFragmentName)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content, issue);

                Bundle arguments = new Bundle();
                arguments.putString("pageTitle", pageTitle);

                // Clears the whole back stack (flag 1 is POP_BACK_STACK_INCLUSIVE). The pop is
                // queued before the commit below, so it runs first and the issue fragment becomes
                // the only entry.
                fragmentManager.popBackStack(null, 1);
                issue.setArguments(arguments);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case 11:
                if (allowBluetooth) {
                    Analytics.logEvent(activity, "Side_menu", "Identity Badge");

                    showIdentityBadge();
                }
                break;
            case 12:
                if (allowBluetooth) {
                    Analytics.logEvent(activity, "Side_menu", "Financial");
                    Intent intent5 = new Intent(activity, FinancialScreen.class);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent5);
                }
                break;
            case 13:
                Analytics.logEvent(activity, "Side_menu", "Community Support");
                Analytics.trackEvent("COMMUNITY INFO", "Open Support");
                Intent intent5 = new Intent(activity, SupportScreen.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent5);

                break;
            case 14:
                Intent intent6 = new Intent(activity, InvoicesActivity.class);
                // SINGLE_TOP reuses an instance already on top of the task instead of stacking
                // another one.
                intent6.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent6);
                break;
            case 15:
                Intent intent7 = new Intent(activity, ContactUsActivity.class);
                intent7.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent7);
                break;
        }
        // Closes the drawer after every position, handled or not, except when case 10 returned
        // early. drawerLayout must already be set, which setupDrawer does.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * switches to the account with the given id
     *
     * @param activity
     * @param id
     */
    public void switchAccount2(final Activity activity, String communityName, final String id) {
        // Shows a progress dialog that can't be cancelled, then asks the server to switch the
        // session to the given community id.
        showSwitchProgress(activity);
        ApiClient.getAuth().switchAccount(UserPrefs.getAccessToken(), id)

                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribe(new rx.Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // On error the dialog is dismissed and the home screen is opened.
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress(switchProgressDialog);
                        UiHelper.openHome(getApplicationContext());
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        // On "success" the new session is saved, and RefreshTimerTask dismisses
                        // the dialog and calls refreshData a second later; any other message just
                        // dismisses the dialog.
                        if (loginResponse.message.equals("success")) {
                            SessionManager.saveSessionData(loginResponse, getApplicationContext());

                            scheduleRefresh();
                        } else {
                            dismissProgress(switchProgressDialog);
                        }
                    }

                });
    }

    /**
     * check if all fields are completed before sending a neighbor invite
     *
     * @param firstName
     * @param lastName
     * @param email
     * @param mobile
     * @param message
     * @param neighborProgressBar
     * @param activity
     * @param popupWindow
     */
    public void validateNeighbor(String firstName, String lastName, String email, String mobile, String message, ProgressBar neighborProgressBar, Activity activity, PopupWindow popupWindow) {
        // Neighbor validation has no unit or member-type rule; names and contact details need the
        // same minimum lengths as in the household form.
        Toast resultToast;
        if (firstName.length() >= 1 && lastName.length() >= 1 && email.length() > 1 && mobile.length() > 1) {
            emailValid = new UiHelper(activity).isValidEmail(email);
            new UiHelper(activity).isValidPhone(mobile);

            boolean mobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobile);

            if (!mobileValid) {
                Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_valid), Toast.LENGTH_LONG).show();
                return;
            }

            // An invalid email returns without any message; only a bad mobile or missing data
            // shows a toast.
            if (emailValid) {
                sendNeighborInvite(neighborProgressBar, activity, popupWindow);
            }
        } else {
            resultToast = Toast.makeText(activity, activity.getString(R.string.missing_data), Toast.LENGTH_SHORT);
            resultToast.show();
        }
    }

    /**
     * display popup to show message on account changing
     *
     * @param activity
     */
    public ProgressDialog showSwitchProgress(Activity activity) {
        // Stores the dialog in switchProgressDialog for later dismissal; setCancelable(false)
        // stops back presses from closing it while the switch request runs.
        switchProgressDialog = ProgressDialog.show(activity, getString(R.string.abstractActivity_switch_progress_dialog_title), getString(R.string.abstractActivity_switch_progress_dialog_body), true);
        switchProgressDialog.setCancelable(false);
        return switchProgressDialog;
    }

    /**
     * Turns picker (102, 103) and camera (100, 101) results into scaled bitmaps and multipart
     * parts named "image", then passes the accumulated lists to onImagesReady. Any other request
     * code, or a result that is not OK, returns before the hook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imageWidth = null;
        String imageHeight = null;
        String imagePath = null;

        // Clearing happens before the result code is checked, so a cancelled 103 or 101 request
        // still drops the previous images and then returns without calling onImagesReady.
        if (requestCode == 103 || requestCode == 101) {
            if (!imageParts.isEmpty()) {
                imageParts.clear();
                imageBitmaps.clear();
            }
        }

        // 102 and 103 are image picker requests, 100 and 101 are camera requests
        if ((requestCode == 102 || requestCode == 103) && resultCode == RESULT_OK) {
            // Each picked image is decoded from its path, scaled, saved to a new file and wrapped
            // as a part. Width and height come from the unscaled bitmap, and with several images
            // the last one's values and path reach onImagesReady.
            List<Image> list = ImagePicker.getImages(data);

            if (list.size() > 0) {
                for (Image image : list) {

                    Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());

                    Bitmap compressedBitmap = ImageUtils.scaleBitmap(bitmap, BaseActivity.this);

                    imageBitmaps.add(compressedBitmap);

                    imagePath = ImageUtils.saveBitmapToFile(compressedBitmap, getApplicationContext());

                    imageWidth = String.valueOf(bitmap.getWidth());
                    imageHeight = String.valueOf(bitmap.getHeight());

                    File imgFile = new File(imagePath);

                    MultipartBody.Part filePart;
                    // When the saved file is missing, an empty text/plain part with an empty
                    // filename still fills the image's slot, so imageParts keeps one entry per
                    // bitmap.
                    if (imgFile.exists()) {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);

                        filePart = MultipartBody.Part.createFormData("image", imgFile.getName(), requestFile);
                    } else {
                        RequestBody requestFalseFile = RequestBody.create(MediaType.parse("text/plain"), "");

                        filePart = MultipartBody.Part.createFormData("image", "", requestFalseFile);
                    }

                    imageParts.add(filePart);
                }
            }
        } else if ((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) {
            // The camera result is read from cameraImageUri, not from data, because the intent
            // asked the camera to write to that Uri.
            try {
                File imgFile;

                Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraImageUri);

                Bitmap compressedBitmap = ImageUtils.scaleBitmap(bm, BaseActivity.this);

                imagePath = ImageUtils.saveBitmapToFile(compressedBitmap, getApplicationContext());

                imageWidth = String.valueOf(bm.getWidth());
                imageHeight = String.valueOf(bm.getHeight());
                imgFile = new File(imagePath);
                MultipartBody.Part filePart;

                if (imgFile.exists()) {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);

                    filePart = MultipartBody.Part.createFormData("image", imgFile.getName(), requestFile);
                } else {
                    RequestBody requestFalseFile = RequestBody.create(MediaType.parse("text/plain"), "");

                    filePart = MultipartBody.Part.createFormData("image", "", requestFalseFile);
                }

                imageBitmaps.add(compressedBitmap);
                imageParts.add(filePart);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oe) {
                // OutOfMemoryError is caught separately because it is an Error, not an Exception.
                // After any failure the hook still runs with whatever values were set, possibly
                // null.
                oe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        // Source 4 is passed for every image result handled here.
        onImagesReady(imageBitmaps, imageParts, imageWidth, imageHeight, imagePath, 4);

    }

    /**
     * Back handling depends on the fragment in R.id.content. Listing and offer fragments pop their
     * own stack. Non-tab fragments finish the activity unless an expanded image is showing. Tab
     * fragments other than the timeline return to tab 0. On the timeline, back closes open
     * overlays before sending the user to the home screen.
     */
    @Override
    public void onBackPressed() {
        filterLayout = (FrameLayout) findViewById(R.id.filter_layout);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // Business listings and offers pop only when there are at least 2 entries, so with a
        // single entry back does nothing.
        if (currentFragment instanceof BusinessListingsFragment || currentFragment instanceof OffersFragment) {
            int stackDepth = getSupportFragmentManager().getBackStackEntryCount();
            if (stackDepth >= 2) {
                getSupportFragmentManager().popBackStack();
            }

            return;
        }
        if (!(currentFragment instanceof TimelineFragment)) {
            // Fragments outside this list finish the activity, unless the expanded image view is
            // showing, in which case the back press is swallowed.
            if (!(currentFragment instanceof MaintenanceFragment) && !(currentFragment instanceof InboxFragment) && !(currentFragment instanceof DiscoverFragment) && !(currentFragment instanceof RequestsFragment) && !(currentFragment instanceof ShopTabFragment) && !(currentFragment instanceof IssuesFragment3) && !(currentFragment instanceof NotificationsFragment) && !(currentFragment instanceof IssuesFragment2)) {
                if (expandedImageLayout != null) {
                    if (expandedImageLayout.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    finish();
                }
                finish();
                return;
            }
            // Tab fragments other than the timeline go back to the first tab instead of closing.
            bottomNavigation.setCurrentItem(0);

        } else {
            // On the timeline, all four views must be found, otherwise back does nothing. The
            // checks then run in order: filter, expanded image, FAB menu and drawer, and only then
            // the home screen.
            if (filterLayout != null && expandedImageLayout != null && fabMenu != null && drawerLayout != null) {
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.GONE);
                } else if (expandedImageLayout.getVisibility() == View.VISIBLE) {
                    return;
                } else if (fabMenu.isOpened() && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    fabMenu.close(true);
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    // The home intent sends the task to the background without finishing this
                    // activity.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                }
            }
        }
    }

    /**
     * Records the screen width and sets selfListener; view setup is left to subclasses after they
     * set their content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserPrefs.getAccessToken().length() > 1) {
            getCommunityApp().isLoggedIn();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        selfListener = this;



    }

    /**
     * Analytics.release runs before super.onDestroy each time an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        Analytics.release();
        super.onDestroy();
    }

    /**
     * Receivers are tied to the resumed state: they are unregistered here and registered again in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        unregisterReceivers();
    }

    /**
     * Request code 3 pairs with the permission request below, whose order READ_EXTERNAL_STORAGE,
     * CAMERA, WRITE_EXTERNAL_STORAGE gives results 0, 1 and 2. With all three granted,
     * ImagePagerAdapter.shareImage runs; otherwise an indefinite snackbar offers to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length > 0) {
                boolean storagePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean rwPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                if (rwPermission && storagePermission && cameraPermission) {
                    // granted permission
                    ImagePagerAdapter.shareImage();
                } else {
                    Snackbar.make(findViewById(android.R.id.content),
                            getString(R.string.permission_take_photo_error),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.runtime_permission_enable), view -> {
                                // Runtime permission requests exist from Android M (API 23); on
                                // older versions the action does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                }
                            }).show();

                }
            }

        }
    }

    /**
     * The order is: receivers first, then the back-arrow mirroring once the header exists, then
     * the connectivity subscription, which may rebuild the FAB, drawer and bottom bar.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerReceivers();
        applyBackButtonRotation();
        subscribeToConnectivity();
    }

    /**
     * Disposing on stop ends AppState callbacks while the activity isn't visible; onResume
     * subscribes again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (connectivitySubscription != null) {
            connectivitySubscription.dispose();
        }
    }

    /**
     * display popup to show dialog to add neighbors
     *
     * @param activity
     */
    public void showNeighborPopup(final Activity activity) {
        // Neighbor form. Unlike the household form, names are trimmed and an optional welcome
        // message is collected; validateNeighbor decides whether to send.
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.neighors_popup, null);

        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);


        ImageButton close = view.findViewById(R.id.close);

        // Closing any of the invite sub-popups reopens the invite chooser, which reloads the
        // units.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                showInvitePopup(activity);
            }
        });

        final EditText firstName = view.findViewById(R.id.firstName);
        final EditText lastName = view.findViewById(R.id.lastName);
        final EditText mobile = view.findViewById(R.id.mobile);
        final EditText email = view.findViewById(R.id.email);
        final EditText welcomeText = view.findViewById(R.id.welcome_txt);

        Button inviteButton = view.findViewById(R.id.actionButton);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        final CountryCodePicker countryCodePicker = view.findViewById(R.id.countryCode);

        setButtonText(inviteButton, getString(R.string.invite_button_text));
        inviteButton.setOnClickListener(v -> {
            String userPhoneNumber = mobile.getText().toString().trim();

            if (userPhoneNumber.startsWith("0")) {
                userPhoneNumber = userPhoneNumber.replaceFirst("0", "");
            }
            // Trimmed names and email plus the prefixed mobile go into the shared fields that
            // sendNeighborInvite reads.
            BaseActivity.this.firstName = firstName.getText().toString().trim();
            BaseActivity.this.lastName = lastName.getText().toString().trim();
            BaseActivity.this.mobile = countryCodePicker.getSelectedCountryCodeWithPlus() + userPhoneNumber;
            BaseActivity.this.email = email.getText().toString().trim();
            welcomeMessage = welcomeText.getText().toString();

            validateNeighbor(BaseActivity.this.firstName, BaseActivity.this.lastName, BaseActivity.this.email, BaseActivity.this.mobile,
                    welcomeMessage, progressBar, activity, popup);

        });
    }

    /**
     * Invite chooser: loads active units into the spinner, and each unit selection decides by
     * member type which invite options appear. Tapping an option closes this popup and opens its
     * form; options do nothing while no units are loaded.
     */
    public void showInvitePopup(final Activity activity) {
        final iCommunity application = (iCommunity) activity.getApplication();
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.invite_popup, null);

        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

        AdapterView.OnItemSelectedListener onItemSelectedListener;
        MyCustomSpinner spinner = view.findViewById(R.id.units);

        LinearLayout inviteHouseholdLayout = view.findViewById(R.id.invite_household);

        LinearLayout inviteTenantLayout = view.findViewById(R.id.invite_tenant);

        TextView memberText = view.findViewById(R.id.member_text);
        TextView tenantText = view.findViewById(R.id.tenant_text);
        TextView neighborsText = view.findViewById(R.id.neighbors_text);
        LinearLayout inviteNeighborsLayout = view.findViewById(R.id.invite_neighbour);
        TextView manageUserText = view.findViewById(R.id.manage_usersText);
        LinearLayout inviteTenantMember = view.findViewById(R.id.manage_users);

        ImageView houseImage = view.findViewById(R.id.inviteHouseholdImage);
        ImageView tenantImage = view.findViewById(R.id.inviteTenantImage);
        ImageView neighborImage = view.findViewById(R.id.inviteNeighborImage);

        TextView neighborsTextView = view.findViewById(R.id.neighborsText);
        TextView tenantTextView = view.findViewById(R.id.tenantText);
        TextView houseHoldTexTextView = view.findViewById(R.id.houseHoldText);

        ImageView close = view.findViewById(R.id.close);

        // The user management row starts hidden; the spinner selection shows it for types 0 and 2.
        inviteTenantMember.setVisibility(View.GONE);

        close.setOnClickListener(v -> popup.dismiss());

        // Loading is asynchronous; until it finishes, the spinner is empty and the option handlers
        // return because the unit list is empty.
        loadUserProperties(spinner, activity);

        inviteTenantMember.setOnClickListener(v -> {
            Intent addUser = new Intent(activity, ManageUserScreen.class);
            addUser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(addUser);

        });

        // Hides every option, copies the unit at position i from all six lists into the selected
        // fields, then shows only what the member type allows.
        spinner.setOnItemSelectedListener(onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                inviteHouseholdLayout.setVisibility(View.GONE);
                inviteTenantLayout.setVisibility(View.GONE);
                memberText.setVisibility(View.GONE);
                tenantText.setVisibility(View.GONE);
                neighborsText.setVisibility(View.GONE);
                inviteNeighborsLayout.setVisibility(View.GONE);
                manageUserText.setVisibility(View.GONE);
                inviteTenantMember.setVisibility(View.GONE);

                selectedUnitName = unitNames.get(i);
                selectedMemberType = String.valueOf(memberTypes.get(i));
                selectedStartDate = unitStartDates.get(i);
                selectedEndDate = unitEndDates.get(i);
                selectedUnitId = unitIds.get(i);
                selectedUnitStatus = unitStatuses.get(i);

                if (selectedUnitStatus.equals("active")) {

                    switch (selectedMemberType) {
                        // Type "0" gets household, neighbors and user management; tenant invites
                        // also need bit 29 of the community settings.
                        case "0": {
                            inviteHouseholdLayout.setVisibility(View.VISIBLE);
                            memberText.setVisibility(View.VISIBLE);
                            neighborsText.setVisibility(View.VISIBLE);
                            inviteNeighborsLayout.setVisibility(View.VISIBLE);
                            manageUserText.setVisibility(View.VISIBLE);
                            inviteTenantMember.setVisibility(View.VISIBLE);

                            if (BitFlags.isBit29Set(UserPrefs.getCommSettings())) {
                                tenantText.setVisibility(View.VISIBLE);
                                inviteTenantLayout.setVisibility(View.VISIBLE);
                            }

                            break;
                        }

                        // Types 1 and 3 may only invite neighbors.
                        case "1":
                        case "3": {

                            neighborsText.setVisibility(View.VISIBLE);
                            inviteNeighborsLayout.setVisibility(View.VISIBLE);

                            break;
                        }

                        // Type 2 gets tenant invites, neighbors and user management, but not
                        // household invites.
                        case "2": {
                            inviteTenantLayout.setVisibility(View.VISIBLE);
                            tenantText.setVisibility(View.VISIBLE);
                            neighborsText.setVisibility(View.VISIBLE);
                            inviteNeighborsLayout.setVisibility(View.VISIBLE);
                            manageUserText.setVisibility(View.VISIBLE);
                            inviteTenantMember.setVisibility(View.VISIBLE);
                            break;
                        }
                        // Any other type shows the invite error toast and leaves every option
                        // hidden.
                        default: {
                            Toast.makeText(activity, activity.getString(R.string.invite_error), Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                } else {
                    // A unit that is not active hides every option and shows the pending unit
                    // toast.
                    inviteHouseholdLayout.setVisibility(View.GONE);
                    inviteTenantLayout.setVisibility(View.GONE);
                    memberText.setVisibility(View.GONE);
                    tenantText.setVisibility(View.GONE);
                    neighborsText.setVisibility(View.GONE);
                    inviteNeighborsLayout.setVisibility(View.GONE);
                    manageUserText.setVisibility(View.GONE);
                    inviteTenantMember.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getString(R.string.pending_unit_error), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        inviteNeighborsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no units loaded nothing is selected, so the tap is ignored.
                if (unitNames.size() == 0) {
                    return;
                }
                popup.dismiss();
                showNeighborPopup(activity);
            }
        });

        inviteHouseholdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitNames.size() == 0) {
                    return;
                }
                popup.dismiss();
                showInviteFamilyPopup(activity);
            }
        });

        inviteTenantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitNames.size() == 0) {
                    return;
                }
                // Prepares date state before the tenant form. Type 0 must pick both dates, so the
                // flags and strings are reset. Type 2 reuses the unit's stored dates as already
                // valid. Any other type keeps this popup open and does nothing.
                switch (selectedMemberType) {
                    case "0":
                        endDateValid = false;
                        startDateValid = false;
                        startDateString = "";
                        endDateString = "";
                        break;
                    case "2":
                        endDateValid = true;
                        startDateValid = true;
                        startDateString = selectedStartDate;
                        endDateString = selectedEndDate;
                        break;
                    default:
                        return;
                }

                popup.dismiss();
                showTenantPopup(activity);
            }
        });


        // Logged once each time the chooser opens.
        Analytics.trackEvent("BADGE & GATE INVITATIONS", "Open Invite to iCommunity");
    }

    /**
     * display popup to add a registered user
     *
     * @param activity
     * @param memberProfile
     */
    public void showRegisteredUserPopup(final Activity activity, final MemberProfile memberProfile) {
        // Read-only form showing an existing member received through onSelect. Add calls
        // addRegisteredHouseholdMember with this member's id; reject only closes the popup.
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.invite_family_registerd_user, null);

        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

        ImageButton close = view.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            popup.dismiss();
            showInvitePopup(activity);
        });

        final EditText firstName = view.findViewById(R.id.firstName);
        final EditText lastName = view.findViewById(R.id.lastName);
        final EditText mobile = view.findViewById(R.id.mobile);
        final EditText email = view.findViewById(R.id.email);

        Button add = view.findViewById(R.id.add);
        Button reject = view.findViewById(R.id.reject);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        final CountryCodePicker countryCodePicker = view.findViewById(R.id.countryCode);
        // The fields are disabled and the country picker hidden because the values come from the
        // profile, not from typing.
        countryCodePicker.setVisibility(View.GONE);
        firstName.setEnabled(false);
        lastName.setEnabled(false);
        email.setEnabled(false);
        mobile.setEnabled(false);

        // A null profile leaves the popup showing empty fields, with no add or reject listeners.
        if (memberProfile != null) {
            firstName.setText(memberProfile.firstname);
            lastName.setText(memberProfile.lastname);
            email.setText(memberProfile.contact_details.emails.primaryEmail);

            // Mobile numbers are joined with commas, then each word character followed by at least
            // four more is replaced by a star, and the first three characters are dropped. For
            // example, "+12345678" becomes "+****5678", then "**5678".
            String maskedNumber = TextUtils.join(",", memberProfile.contact_details.phones.mobile).replaceAll("\\w(?=\\w{4})", "*").substring(3);
            mobile.setText(maskedNumber);

        } else {
            return;
        }

        add.setOnClickListener(v -> {
            // The add handler rereads the unmasked numbers, drops the first three characters,
            // strips one leading zero and prefixes the hidden picker's country code; for example,
            // "+12345678" gives "345678" before the prefix.
            String userPhoneNumber = TextUtils.join(",", memberProfile.contact_details.phones.mobile).substring(3);

            if (userPhoneNumber.startsWith("0")) {
                userPhoneNumber = userPhoneNumber.replaceFirst("0", "");
            }

            BaseActivity.this.firstName = firstName.getText().toString();
            BaseActivity.this.lastName = lastName.getText().toString();
            BaseActivity.this.mobile = countryCodePicker.getSelectedCountryCodeWithPlus() + userPhoneNumber;
            BaseActivity.this.email = email.getText().toString().trim();

            addRegisteredHouseholdMember(progressBar, activity, popup, memberProfile);

        });

        reject.setOnClickListener(v -> popup.dismiss());
    }

    /**
     * displays a different message on the screen if the network connection state changes
     *
     * @param networkStatus The connection state of the device
     */
    protected void onNetworkChanged(String networkStatus) {
        // The device counts as connected when the status contains "Mobile data enabled" or "Wifi
        // enabled". Any other status, including an empty one, shows the connection error dialog
        // and, when the header has an error layout, makes that layout visible.
        if (!networkStatus.contains("Mobile data enabled") && !networkStatus.contains("Wifi enabled")) {
            DialogHelper.createMessageDialog(BaseActivity.this, getString(R.string.network_connection_error)).show();
        }

        if (headerErrorLayout != null) {
            if (networkStatus.contains("Mobile data enabled") || networkStatus.contains("Wifi enabled")) {
                headerErrorLayout.setVisibility(View.GONE);
            } else {
                headerErrorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onSwitchComplete() {
    }

    /**
     * Tenant form: creates the shared calendar and UTC formatter that the date listeners need,
     * binds the date labels to pickers, and on submit stores the inputs and runs
     * validateAndInviteTenant. Date fields are hidden for type 2, whose dates come from the unit.
     */
    public void showTenantPopup(Activity activity) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.tenant_popup, null);

        final PopupWindow popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);


        ImageButton close = view.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                showInvitePopup(activity);
            }
        });
        calendar = Calendar.getInstance();

        // The formatter uses UTC, like the calendar once the listeners set its zone, so the
        // request string shows the picked day.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        final EditText firstName = view.findViewById(R.id.firstName);
        final EditText lastName = view.findViewById(R.id.lastName);
        final EditText mobile = view.findViewById(R.id.mobile);
        final EditText email = view.findViewById(R.id.email);

        Button actionButton = view.findViewById(R.id.actionButton);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        startDateText = view.findViewById(R.id.startDate);
        endDateText = view.findViewById(R.id.endDate);

        final CountryCodePicker countryCodePicker = view.findViewById(R.id.countryCode);

        setButtonText(actionButton, getString(R.string.invite_button_text));

        if (selectedMemberType.equals("2")) {
            startDateText.setVisibility(View.GONE);
            endDateText.setVisibility(View.GONE);
        } else {
            startDateText.setVisibility(View.VISIBLE);
            endDateText.setVisibility(View.VISIBLE);
        }

        // The email is checked when the keyboard's next or done action fires; returning false lets
        // the default action, such as moving focus, still happen.
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    String emailAddress = email.getText().toString();

                    emailValid = new UiHelper(activity).isValidEmail(emailAddress);
                }
                return false;
            }
        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog startDatePickerDialog = new DatePickerDialog(activity,
                        startDateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // The minimum is now minus 10,000 ms (10 seconds), so today stays selectable. The
                // maximum is now plus 2 × 86,400,000 ms (48 hours), so the start can be at most
                // two days ahead.
                startDatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
                startDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime() + (86400000 * 2));
                startDatePickerDialog.show();

            }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(activity,
                        endDateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // End dates get only the same minimum, so any later day can be picked;
                // DateHelper.isValidEndDate then checks it against the start.
                endDatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
                endDatePickerDialog.show();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same leading-zero strip as the other forms: "0123456" loses its first zero
                // before the country code is added.
                String userPhoneNumber = mobile.getText().toString().trim();

                if (userPhoneNumber.startsWith("0")) {
                    userPhoneNumber = userPhoneNumber.replaceFirst("0", "");
                }

                BaseActivity.this.firstName = firstName.getText().toString();
                BaseActivity.this.lastName = lastName.getText().toString();
                // The mobile field keeps the number with the country code. addTenantMember sends
                // that field, and the validation below checks the same form.
                BaseActivity.this.mobile = countryCodePicker.getSelectedCountryCodeWithPlus() + userPhoneNumber;
                BaseActivity.this.email = email.getText().toString().trim();

                String newMobileNumber = BaseActivity.this.mobile;

                validateAndInviteTenant(BaseActivity.this.firstName, BaseActivity.this.lastName, BaseActivity.this.email, newMobileNumber, progressBar, activity, popup);

            }
        });
    }


    /**
     * DialogHelper calls this when a member is chosen; the registered-user popup opens on this
     * activity.
     */
    @Override
    public void onSelect(MemberProfile memberProfile) {
        showRegisteredUserPopup(this, memberProfile);
    }

    /**
     * Runs once on the Timer thread scheduled by scheduleRefresh: it dismisses the switch dialog,
     * then calls refreshData.
     */
    private class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {
            dismissProgress(switchProgressDialog);
            refreshData();
        }
    }

}
