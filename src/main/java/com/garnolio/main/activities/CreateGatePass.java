/*
 * Lets a signed-in member request a visitor gate pass and then opens the QR screen with the link
 * the server returns. On creation the screen fills the unit lists, keeps submit greyed out until
 * the pass types load, and builds a location helper. Picking a unit sets the member type and the
 * latest allowed date, may trigger a badge check that can lock submit, and clears any chosen date.
 * The date picker opens only after a unit is picked and filters weekdays against a stored
 * schedule. Each server call that fails with 401 refreshes the session token and, if that
 * succeeds, runs the same call again.
 */
package com.garnolio.main.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.location.LocationHelper;
import com.garnolio.main.model2.BeachPassRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.DayValue;
import com.garnolio.main.model.IdentityResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.PassTypesResponse;
import com.garnolio.main.model.Unit;
import com.garnolio.main.prefs.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * The activity is also the listener for the location helper's boundary dialog, and receives its
 * choice through onCancelled and onAccepted.
 */
public class CreateGatePass extends BaseActivity implements LocationHelper.BoundaryDialogListener {


    /**
     * Null until a unit is picked whose id is found in the stored property list; the start date
     * field refuses to open the picker while it is null.
     */
    private String memberType;
    EditText visitorNameField;
    EditText remarksField;
    Button submitButton;
    ImageButton backButton;
    TextView pageTitleView;
    TextInputEditText passTypeField;
    TextInputEditText unitField;
    /**
     * Empty until a pass type is picked from the popup; submit rejects an empty value, and the
     * text is sent unchanged as the request's pass type.
     */
    String passType = "";
    /**
     * Filled by loadPassTypes and handed as the backing list to each pass type popup's adapter.
     */
    List<String> passTypeNames = new ArrayList<>();
    TextView startDateView;
    ProgressBar progressBar;
    private DatePickerDialog datePickerDialog;
    /**
     * Created in initViews before any date can be picked; showDatePicker formats with it.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Formatted start date sent to the server. Submit checks the visible date field rather than
     * this string, so blanking the field is enough to block a pass.
     */
    String startDate4 = "";
    int selectedDay;


    Date selectedDate;
    /**
     * Computed when a date is picked and read only at submit; stays false until a date has been
     * chosen.
     */
    boolean isDateValid;
    /**
     * Latest date the picker allows, in epoch milliseconds. It starts at now plus the configured
     * number of days and is narrowed by updateUnitSelection.
     */
    private long maxDateMillis;

    /**
     * Defaults come from the stored current property when the activity object is built; a pick in
     * the unit popup replaces both values.
     */
    String unitName = UserPrefs.getProperty();
    String unitId = UserPrefs.getPropertyId();
    /**
     * Names and ids at the same index describe the same unit; the unit popup reads both lists with
     * the index that was tapped.
     */
    ArrayList<String> unitNames7 = new ArrayList<String>();
    ArrayList<String> unitIds7 = new ArrayList<String>();

    /**
     * Reused each time a pass is created; the keys are overwritten, so each event carries only the
     * latest values.
     */
    HashMap<String, Object> analyticsProps = new HashMap<>();
    HashMap<String, String> firstPassCreated = new HashMap<>();
    HashMap<String, String> lastPassCreated = new HashMap<>();
    HashMap<String, Integer> passCount = new HashMap<>();


    /**
     * Only when bit 17 of the community settings is set: submit is locked and the server is asked
     * whether the selected unit has an identity badge, and loadBadgeStatus unlocks it again. With
     * the bit clear, submit is left as it is.
     */
    private void checkBadgeEligibility() {
        long commSettings = UserPrefs.getCommSettings();
        if (BitFlags.isBit17Set(commSettings)) {
            submitButton.setEnabled(false);
            loadBadgeStatus();
        }
    }


    /**
     * Builds a new dialog on each call, starting at today. The chosen date is validated, stored
     * and then shown in the field only if the weekly schedule allows that weekday.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.setTimeZone(TimeZone.getTimeZone("UTC+2"));
                // Only year, month and day are set, so the hour and minute of the current moment
                // stay in the stored date.
                selectedCal.set(year, month, dayOfMonth);

                // The month from the picker is zero-based and the calendar takes it as given, so
                // month 2 formats as "03" in yyyy-MM-dd.
                startDate4 = dateFormat.format(selectedCal.getTime());
                selectedDate = selectedCal.getTime();

                // The result is kept for submit to read; a date that fails this check still fills
                // the field.
                isDateValid = DateHelper.isValidStartDate(selectedDate);

                selectedDay = dayOfMonth;

                // Now check if the selected date is allowed
                int selectedDayOfWeek = selectedCal.get(Calendar.DAY_OF_WEEK);
                // An empty or absent schedule allows every day. Otherwise the field is blanked and
                // only a weekday listed in the schedule with a value other than "-1" fills it.
                ArrayList<DayValue> schedule = UserPrefs.getGatePassSchedule();
                if (schedule == null || schedule.size() == 0) {
                    // No restrictions
                    startDateView.setText(startDate4);
                } else {
                    startDateView.setText("");
                    // Check if selected day is allowed
                    for (DayValue dayValue : schedule) {
                        // If several entries name the same weekday, the last one decides; the
                        // toast appears only for an explicit "-1".
                        if (dayValue.day.equals(String.valueOf(selectedDayOfWeek))) {
                            if (dayValue.value.equals("-1")) {
                                // This day is not allowed
                                startDateView.setText("");
                                Toast.makeText(CreateGatePass.this, R.string.create_pass_invalide_selected_day, Toast.LENGTH_LONG).show();
                            } else {
                                // Day is allowed, proceed
                                startDateView.setText(startDate4);
                            }
                        }
                    }
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // A bound ten seconds in the past keeps today selectable while earlier days are greyed
        // out.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
        // Uses the limit from onCreate or from the last unit picked.
        datePickerDialog.getDatePicker().setMaxDate(maxDateMillis);
    }

    /**
     * Builds the request from the current field values each time it runs. The 401 retry therefore
     * sends whatever the fields hold at that moment.
     */
    private void generateGatePass() {
        Analytics.logFirebaseEvent(getApplicationContext(), "Gate_pass", "New Gate Pass");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        BeachPassRequest bpreq = new BeachPassRequest();
        bpreq.setStart_date(startDate4);
        bpreq.setPass_type(passType);
        bpreq.setRemarks(remarksField.getText().toString());
        bpreq.setUnit_name(unitName);
        bpreq.setUnit_id(unitId);
        bpreq.setName(visitorNameField.getText().toString());


        // The call runs on the IO scheduler, and the callbacks run on the main thread because they
        // touch views.
        ApiClient.getInvite().generateQR(UserPrefs.getAccessToken(), bpreq)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onNext(final ApiResponse response) {
                        // Any other message shows nothing to the user; the spinner is still hidden
                        // below.
                        if (response.message.equals("success")) {
                            UiHelper.hideKeyboard(CreateGatePass.this);
                            // A link of two characters or fewer counts as unusable and gives the
                            // generic error.
                            if (response.url.length() > 2) {

                                analyticsProps.put("Pass Type", passType);
                                analyticsProps.put("Unit Number", unitName);
                                analyticsProps.put("Visitor Name", visitorNameField.getText().toString());
                                analyticsProps.put("Start Date", startDate4);
                                analyticsProps.put("Remarks", remarksField.getText().toString());

                                firstPassCreated.put("First Gate Pass Created", String.valueOf(new Date()));
                                lastPassCreated.put("Last Gate Pass Created", String.valueOf(new Date()));
                                // Each successful pass reports a count of 1 together with the
                                // current time as both first and last creation.
                                passCount.put("Total Number of Gate Passes Created", 1);

                                Analytics.trackEventWithProperties("BADGE & GATE INVITATIONS", "Create Gate pass", analyticsProps, passCount, firstPassCreated, lastPassCreated);

                                Intent intent = new Intent(getApplicationContext(), QRCodeScreen.class);
                                // The QR screen reads this identifier and the link from the intent
                                // extras.
                                intent.putExtra("share_activity_identifier", "GATE_PASS");
                                intent.putExtra("url", response.url);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Analytics.logFirebaseEvent(getApplicationContext(), "Gate_pass", "Gate Pass failed");
                        // The handler returns the HTTP status it found; only 401 leads to a token
                        // refresh here.
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, CreateGatePass.this, false, false, false, false);
                        if (errorCode == 401) {
                            // If the refresh succeeds the whole pass request runs again, showing
                            // the spinner again. If the refresh fails, nothing is reported to the
                            // user.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onNext(LoginResponse response) {
                                    Analytics.logFirebaseEvent(getApplicationContext(), "Gate_pass", "Gate Pass succeeded");
                                    generateGatePass();
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            }, getApplicationContext());
                        }
                        // Runs straight away, before any refresh finishes.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Appends the server's pass type names to the shared list and unlocks submit, which onCreate
     * greyed out. A response whose message is not "success" leaves submit locked.
     */
    private void loadPassTypes() {
        ApiClient.getInvite().getPassTypes(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PassTypesResponse>() {
                    @Override
                    public void onNext(final PassTypesResponse response) {
                        if (response.message.equals("success")) {
                            // A missing list still unlocks submit, with an empty pass type popup.
                            if (response.passTypeItems != null) {
                                for (int i = 0; i < response.passTypeItems.size(); i++) {
                                    passTypeNames.add(response.passTypeItems.get(i).name);
                                }
                            }
                            submitButton.setEnabled(true);
                            submitButton.setClickable(true);
                            submitButton.setAlpha(1.0f);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, CreateGatePass.this, false, false, false, false);
                        if (errorCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onNext(LoginResponse response) {
                                    // After a refresh the load runs again; the first attempt
                                    // failed, so nothing was added to the list yet.
                                    loadPassTypes();
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            }, getApplicationContext());
                        }
                    }
                });

    }


    /**
     * Asks the server for the badge of the unit in unitId. With no identity available, a warning
     * dialog is shown whose button closes the screen, and submit stays locked; otherwise submit is
     * enabled.
     */
    private void loadBadgeStatus() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        ApiClient.getUser().refreshMyBadge(UserPrefs.getAccessToken(), unitId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<IdentityResponse>() {
                    @Override
                    public void onNext(IdentityResponse identityResponse) {
                        progressBar.setVisibility(View.GONE);
                        // Only exactly 0 locks the screen; any other value enables submit.
                        if (identityResponse.identityAvaliable == 0) {
                            DialogHelper.showWarningDialog(
                                    CreateGatePass.this,
                                    getString(R.string.createGate_warning_title),
                                    getString(R.string.createGate_warning_message),
                                    getString(R.string.close),
                                    () -> finish()
                            );
                            submitButton.setEnabled(false);
                        } else {
                            submitButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hidden first, so the spinner never stays up after a failed check.
                        progressBar.setVisibility(View.GONE);
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, CreateGatePass.this, false, false, false, false);
                        if (errorCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onNext(LoginResponse response) {
                                    Analytics.logFirebaseEvent(CreateGatePass.this, "Gate_pass", "Gate Pass succeeded");
                                    loadBadgeStatus();
                                }

                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            }, getApplicationContext());
                        }
                    }
                });

    }


    /**
     * Binds views and their listeners. It must run before loadPassTypes or any popup, because
     * their callbacks use submitButton, the date format and the fields set here.
     */
    private void initViews() {
        ImageView menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setVisibility(View.GONE);
        pageTitleView = (TextView) findViewById(R.id.pageTitleHeader);
        pageTitleView.setTypeface(iCommunity.getInstance().getGroteskMedium());
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        visitorNameField = (EditText) findViewById(R.id.visitorName);
        remarksField = (EditText) findViewById(R.id.remarks);

        // Locale.US keeps the date digits and pattern fixed whatever the device language is.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+2"));


        startDateView = (TextView) findViewById(R.id.startDate);
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built here on each tap, so it always uses the current
                // maxDateMillis.
                if (memberType != null) {
                    showDatePicker();
                    datePickerDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.gate_pass_unitNotSelectedError), Toast.LENGTH_LONG).show();
                }
            }
        });

        LinearLayout all_view = (LinearLayout) findViewById(R.id.all_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        submitButton = (Button) findViewById(R.id.actionButton);

        passTypeField = (TextInputEditText) findViewById(R.id.pass_type);
        // Each tap opens a fresh popup placed under the field.
        passTypeField.setOnClickListener(view -> showPassTypePopup(passTypeField));

        unitField = findViewById(R.id.units);
        unitField.setOnClickListener(view -> showUnitPopup(unitField));


        setButtonText(submitButton, getString(R.string.visitor_generate_pass));


    }


    /**
     * Scans the stored property list for the chosen unit id. A match sets memberType and the date
     * limit, and if nothing matches, the previous values stay in place.
     */
    private void updateUnitSelection(String unitId) {
        for (Unit unit : UserPrefs.getPropertyObject()) {
            if (unit.unit_id.equals(unitId)) {
                // With 7 days allowed, the limit is now plus 7 × 86,400,000 = 604,800,000 ms.
                long maxDate = new Date().getTime() + UserPrefs.getGpMaxDays() * 24 * 60 * 60 * 1000L;
                // Tenants and similar members cannot pick a date past the end of their stay
                if (String.valueOf(unit.memberType).equals("2") || String.valueOf(unit.memberType).equals("3")) {
                    Date endDate = DateHelper.parseIsoDateUtc(unit.endDate);
                    // Keeps the earlier of the two bounds. With 30 allowed days and a stay ending
                    // in 10 days, the limit becomes the end of the stay.
                    maxDate = endDate.getTime() > maxDate ? maxDate : endDate.getTime();
                }
                memberType = String.valueOf(unit.memberType);
                maxDateMillis = maxDate;
            }
        }
    }

    /**
     * Picking an item sets passType from the same list the adapter shows, so the tapped index
     * matches the name.
     */
    private void showPassTypePopup(View viewable) {
        PopupWindow popupwindow_obj = new PopupWindow(this);
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item, passTypeNames);
        final ListView menulist = new ListView(this);
        menulist.setAdapter(adapter);
        menulist.setOnItemClickListener(
                (adapterView, view, i, l) -> {
                    passType = passTypeNames.get(i);
                    passTypeField.setText(passType);
                    popupwindow_obj.dismiss();
                }
        );


        popupwindow_obj.setFocusable(true);
        // The popup is 115 px narrower than screenWidth, which this class does not set.
        popupwindow_obj.setWidth(screenWidth - 115);

        popupwindow_obj.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        popupwindow_obj.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupwindow_obj.setContentView(menulist);

        // Show the list just below the clicked field
        int[] location = new int[2];
        viewable.getLocationOnScreen(location);
        // The top-left corner sits 10 px to the right of the field's left edge and level with its
        // bottom edge.
        popupwindow_obj.showAtLocation(viewable, Gravity.NO_GRAVITY, location[0] + 10, location[1] + viewable.getHeight());
    }


    /**
     * A pick replaces unitName and unitId from the two parallel lists using the tapped index.
     */
    private void showUnitPopup(View viewable) {
        PopupWindow popupwindow_obj = new PopupWindow(this);
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item, unitNames7);
        final ListView menulist = new ListView(this);
        menulist.setAdapter(adapter);
        menulist.setOnItemClickListener(
                (adapterView, view, i, l) -> {
                    unitName = unitNames7.get(i);
                    unitId = unitIds7.get(i);
                    // Must run before checkBadgeEligibility, which reads the new unitId, and
                    // before the next date pick, which needs memberType and the new limit.
                    updateUnitSelection(unitId);
                    unitField.setText(unitName);
                    popupwindow_obj.dismiss();
                    checkBadgeEligibility();
                    // The date limits may have changed with the unit, so the shown date is cleared
                    // and submit demands a new pick.
                    startDateView.setText("");
                }
        );


        popupwindow_obj.setFocusable(true);
        popupwindow_obj.setWidth(screenWidth - 115);

        popupwindow_obj.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        popupwindow_obj.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupwindow_obj.setContentView(menulist);

        // Show the list just below the clicked field
        int[] location = new int[2];
        viewable.getLocationOnScreen(location);
        popupwindow_obj.showAtLocation(viewable, Gravity.NO_GRAVITY, location[0] + 10, location[1] + viewable.getHeight());
    }

    /**
     * Closes the screen without asking; any pass already requested stays with the server.
     */
    @Override
    public void onBackPressed() {
        finish();
        return;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qr_code);
        // Keeps the keyboard hidden when the form first opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();

        // Unit lists are filled only for a logged-in user; otherwise the unit popup is empty.
        if (getCommunityApp().isLoggedIn()) {
            SessionManager.collectUnits(unitNames7, unitIds7, null, false, false);
        }
        setupPageHeader(getString(R.string.visitor_add_title_text), false);

        setButtonText(submitButton, getString(R.string.visitor_generate_pass));
        // Disabled, not clickable and faded until loadPassTypes succeeds.
        submitButton.setEnabled(false);
        submitButton.setClickable(false);
        submitButton.setAlpha(0.2f);
        loadPassTypes();
        submitButton.setOnClickListener(
                view -> {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // Pass type, a shown start date and a visitor name that is not blank are
                    // required; remarks may be empty.
                    if (!passType.isEmpty() && !startDateView.getText().toString().isEmpty() && !visitorNameField.getText().toString().trim().isEmpty()) {
                        // Validate date first
                        if (passType.equals("one day pass") || passType.equals("two day pass")) {
                            if (startDate4.length() > 1) {
                                if (isDateValid) {
                                    generateGatePass();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.invite_error_date), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_dateNotValid), Toast.LENGTH_LONG).show();
                            }
                        } else // Other pass types
                        {
                            if (isDateValid) {
                                generateGatePass();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.invite_error_date), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.missing_data), Toast.LENGTH_SHORT).show();
                    }

                }
        );

        // Created here and released in onDestroy; onResume uses it to ask for location.
        qrPresenter = new LocationHelper(getApplicationContext(), this, this);
        // Default limit before a unit is picked; updateUnitSelection recomputes it from the same
        // formula.
        maxDateMillis = new Date().getTime() + UserPrefs.getGpMaxDays() * 24 * 60 * 60 * 1000L;


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates started in onResume.
        qrPresenter.removeLocationUpdates();
    }


    /**
     * On a cancelled boundary dialog, opens the visitor list in a new task; this screen is not
     * closed here.
     */
    @Override
    public void onCancelled() {
        Intent intent = new Intent(getApplicationContext(), ManageVisitors.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onAccepted() {
        // The flag set in onResume is cleared once the user accepts the dialog.
        UiHelper.clearFlag(this);
    }


    private LocationHelper qrPresenter;




    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Request code 4 carries two location permission results. If neither is granted, the user is
     * sent to the visitor list.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean fineLocation = false;
        boolean coarseLocation = false;
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0) {
                    fineLocation = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    coarseLocation = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (fineLocation || coarseLocation) {

                    } else {
                        Intent intent = new Intent(getApplicationContext(), ManageVisitors.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when bit 25 of the community settings is set. Stored coordinates of zero end the
        // method before location is requested or the flag is set.
        if (BitFlags.isBit25Set(UserPrefs.getCommSettings()))
        {
            try {
                if(UserPrefs.getLocationLat() == 0.000000 || UserPrefs.getLocationLong() == 0.000000)
                {
                    return;
                }
            }catch (Exception e)
            {
                // A failure reading the stored coordinates is only printed, and the location
                // request below still runs.
                e.printStackTrace();
            }

            // Asks the helper for a location with its own callback, then sets the UI flag that
            // onAccepted clears.
            qrPresenter.requestLocation(qrPresenter.locationCallback);
            UiHelper.applyFlag(this);

        }
    }
}
