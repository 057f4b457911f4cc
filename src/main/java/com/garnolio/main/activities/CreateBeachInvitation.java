/*
 * Issues a beach pass for a visitor. The user picks one of their units, a date and a visitor name,
 * and the server returns a link that opens on a QR screen. Picking a unit recomputes the latest
 * date the picker allows. When a settings bit is set, it also asks the server whether a badge is
 * available before the submit button turns on. The date picker is rebuilt on every tap so that it
 * uses the current max date, and its callback checks the chosen weekday against a stored schedule.
 * Both network calls run again after a 401 once the session refresh succeeds. On resume, location
 * updates can start, and the location helper's dialog then calls back into this screen.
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
import com.garnolio.main.model.Unit;
import com.garnolio.main.prefs.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * The activity passes itself to its LocationHelper in onCreate, so the helper's boundary dialog
 * reports back through onCancelled and onAccepted.
 */
public class CreateBeachInvitation extends BaseActivity implements LocationHelper.BoundaryDialogListener {


    EditText visitorNameField;

    /**
     * Set only by the date callback, from DateHelper.isValidStartDate. The submit button needs it
     * to be true together with a non-empty formattedDate.
     */
    boolean dateValid;
    /**
     * Starts empty, so the submit check "length() > 1" fails until a date has been picked.
     */
    String formattedDate = "";
    SimpleDateFormat dateFormat;
    TextView startDateField;
    TextInputEditText unitsField;

    private DatePickerDialog datePickerDialog;

    private LocationHelper passPresenter;

    /**
     * Sent as the pass day. It stays null until a date is chosen, but an empty date field stops
     * submission before it is read.
     */
    Date passDate;

    /**
     * Defaults to the stored property, so a pass can be issued without opening the unit picker. A
     * pick from the picker replaces both values.
     */
    String unitName = UserPrefs.getProperty(), unitId = UserPrefs.getPropertyId();
    ProgressBar progressBar;

    Button actionButton;

    int dayOfMonth;

    /**
     * Parallel lists filled by SessionManager.collectUnits in onCreate. Position i in the names
     * list must match position i in the ids list, because the picker reads both with the same
     * index.
     */
    List<String> unitNames5 = new ArrayList<>(), unitIds5 = new ArrayList<>();
    ImageButton backButton;
    Calendar selectedDate;
    /**
     * Upper bound for the date picker. onCreate sets it to now plus the allowed number of days,
     * and updateMaxDate recomputes it after each unit pick.
     */
    private long maxDateMillis;


    /**
     * Shows the spinner and asks the server for the badge state of the current unitId. The request
     * runs on the io scheduler and the result is handled on the main thread.
     */
    private void checkBadgeAvailability() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        ApiClient.getUser().refreshMyBadge(UserPrefs.getAccessToken(), unitId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<IdentityResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Analytics.logFirebaseEvent(getApplicationContext(),"Beach_pass", "Beach Pass failed");
                progressBar.setVisibility(View.GONE);
                int errorCode = ApiErrorHandler.handelErrorCodes(e, CreateBeachInvitation.this, false, false, false, false);
                // On 401 the session is refreshed, and if that succeeds the badge check runs
                // again. A failed refresh is ignored, and the spinner stays hidden.
                if (errorCode == 401) {
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(LoginResponse response) {
                            Analytics.logFirebaseEvent(getApplicationContext(), "Beach_pass", "Beach Pass succeeded");
                            checkBadgeAvailability();
                        }
                    }, getApplicationContext());
                }
            }

            @Override
            public void onNext(IdentityResponse response) {
                progressBar.setVisibility(View.GONE);
                // Zero available means the user cannot issue a pass: the button stays off, and
                // closing the warning finishes the activity.
                if (response.identityAvaliable == 0) {
                    DialogHelper.showWarningDialog(CreateBeachInvitation.this, getString(R.string.createGate_warning_title), getString(R.string.createGate_warning_message), getString(R.string.close), () -> {
                        finish();
                    });
                    actionButton.setEnabled(false);
                } else
                    actionButton.setEnabled(true);
            }
        });


    }

    private void initViews() {
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setVisibility(View.GONE);
        backButton = findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View view) {finish();}});



        visitorNameField = (EditText) findViewById(R.id.visitor_name);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The formatter and the picked Calendar use the same time zone, so the formatted string
        // names the same day that was chosen.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        startDateField = (TextView) findViewById(R.id.startDate);
        // A new dialog is built on every tap, so it always uses the maxDateMillis set by the
        // latest unit pick.
        startDateField.setOnClickListener(view -> {
            showDatePicker();
            datePickerDialog.show();
        });
        LinearLayout allView = (LinearLayout) findViewById(R.id.all_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        actionButton = (Button) findViewById(R.id.actionButton);

        unitsField = findViewById(R.id.units);
        unitsField.setOnClickListener(view -> showUnitPicker(unitsField));
        setButtonText(actionButton, getString(R.string.visitor_generate_pass));
    }

    /**
     * Finds the unit with this id and derives the latest allowed date. With 7 max days the cap is
     * now + 7 × 86,400,000 = 604,800,000 ms. Member types 2 and 3 are also capped by the unit's
     * end date, so an end date 3 days away wins over the 7-day cap. If no unit matches, the
     * previous value stays.
     */
    private void updateMaxDate(String unitId) {
        for (Unit unit : UserPrefs.getPropertyObject()) {
            if (unit.unit_id.equals(unitId)) {
                long max = new Date().getTime() + (UserPrefs.getMaxDays() * 24 * 60 * 60 * 1000L);
                if (String.valueOf(unit.memberType).equals("2") || String.valueOf(unit.memberType).equals("3")) {
                    Date date = DateHelper.parseIsoDateUtc(unit.endDate);
                    // Takes the earlier of the unit end date and the day cap.
                    maxDateMillis = (date.getTime() <= max ? date.getTime() : max);
                    break;
                } else
                    maxDateMillis = max;
            }
        }
    }

    /**
     * Opens a white popup list of unit names just below the anchor, shifted 10 px right. Its width
     * is the screen width minus 115.
     */
    private void showUnitPicker(View anchor) {
        PopupWindow popupWindow = new PopupWindow(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, unitNames5);

        ListView listViewSort = new ListView(this);
        listViewSort.setAdapter(adapter);
        // The order matters: the max date is updated before the next date picker is built, and the
        // badge check in onUnitChosen uses the unitId just assigned.
        listViewSort.setOnItemClickListener((parent, view, position, id) -> {
            unitName = unitNames5.get(position);
            unitId = unitIds5.get(position);
            unitsField.setText(unitName);
            updateMaxDate(unitId);
            popupWindow.dismiss();
            onUnitChosen();
        });

        // A focusable popup with a background dismisses itself on outside taps or back.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(screenWidth - 115);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewSort);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + 10, location[1] + anchor.getHeight());


    }

    /**
     * Runs only when bit 17 of the settings is set. The button stays disabled until the badge
     * check answers, and it remains disabled if that check fails.
     */
    private void onUnitChosen() {
        if (BitFlags.isBit17Set(UserPrefs.getCommSettings())) {
            actionButton.setEnabled(false);
            checkBadgeAvailability();

        }
    }


    /**
     * Builds the dialog opened at today's date and fills the date field when the user confirms.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                selectedDate = Calendar.getInstance();
                selectedDate.setTimeZone(TimeZone.getTimeZone("UTC+2"));
                // The month from DatePicker is zero-based, like Calendar.set. The time of day is
                // kept from the moment getInstance was called.
                selectedDate.set(year, month, day);
                formattedDate = dateFormat.format(selectedDate.getTime());
                passDate = selectedDate.getTime();
                // The validity is stored, not shown; the submit button reports an invalid date
                // later.
                dateValid = DateHelper.isValidStartDate(passDate);
                dayOfMonth = day;
                Calendar calendar = selectedDate;
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                ArrayList<DayValue> schedule = UserPrefs.getBeachPassSchedule();
                // Schedule entries are keyed by Calendar.DAY_OF_WEEK as a string ("1" is Sunday,
                // "7" is Saturday). The value "-1" blocks that weekday. A blocked day empties the
                // field, as does a weekday the schedule does not list, so the button's missing-data
                // check rejects it. A null or empty schedule allows every day.
                startDateField.setText("");
                if (schedule != null && schedule.size() != 0) {
                    for (DayValue dayValue : schedule) {
                        if (dayValue.day.equals(String.valueOf(dayOfWeek))) {
                            if (dayValue.value.equals("-1")) {
                                startDateField.setText("");
                                Toast.makeText(CreateBeachInvitation.this, R.string.create_pass_invalide_selected_day, Toast.LENGTH_LONG).show();

                            } else
                                startDateField.setText(formattedDate);
                        }
                    }
                } else startDateField.setText(formattedDate);

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        try {
            // The minimum is set 10 seconds in the past so that today stays selectable. Any
            // exception is printed and the dialog still opens.
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Limits the picker to the bound from onCreate or the latest updateMaxDate.
        datePickerDialog.getDatePicker().setMaxDate(maxDateMillis);


    }


    /**
     * Builds the request from the current unit, date and trimmed-free visitor name, tagged with
     * the platform and the Firebase token. It posts on io and handles the reply on the main
     * thread.
     */
    private void generateBeachPass2() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        BeachPassRequest o = new BeachPassRequest();
        o.setDay(passDate);
        o.setUnit_name(unitName);
        o.setUnit_id(unitId);
        o.setName(visitorNameField.getText().toString());
        o.setPlatform("android");
        o.setDevice_token(UserPrefs.getFirebaseToken());
        ApiClient.getInvite().generateBeachPass(UserPrefs.getAccessToken(), o).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Analytics.logFirebaseEvent(getApplicationContext(),"Beach_pass", "Beach Pass failed");
                progressBar.setVisibility(View.GONE);
                int errorCode = ApiErrorHandler.handelErrorCodes(e, CreateBeachInvitation.this, false, false, false, false);
                if (errorCode == 401) {
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(LoginResponse response) {
                            Analytics.logFirebaseEvent(getApplicationContext(),"Beach_pass", "Beach Pass succeeded");
                            generateBeachPass2();
                        }
                    }, getApplicationContext());
                }
            }

            @Override
            public void onNext(ApiResponse apiResponse) {
                // A reply whose message is not "success" only hides the spinner. On success, a
                // result longer than two characters that is not "limit reached" is taken as the
                // pass link for the QR screen. "limit reached" shows the limit toast, and any
                // other short result shows the generic error.
                if (apiResponse.message.equals("success")) {
                    UiHelper.hideKeyboard(CreateBeachInvitation.this);
                    if (apiResponse.result.length() > 2 && !apiResponse.result.equals("limit reached")) {
                        Analytics.trackCategoryEvent("BADGE & GATE INVITATIONS","Beach Pass");
                        Intent i = new Intent(getApplicationContext(), QRCodeScreen.class);
                        i.putExtra("share_activity_identifier", "beach_pass");
                        i.putExtra("url", apiResponse.result);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), apiResponse.result.equals("limit reached") ? getApplicationContext().getString(R.string.limit_reached) : getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();

                    }
                }
                // Runs on every onNext path, so the spinner never stays up after a reply.
                progressBar.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Opens the pass list in a new task. This screen is not finished here.
     */
    @Override
    public void onCancelled() {
        Intent intent = new Intent(getApplicationContext(), ManageBeachPasses.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Clears the window flag that onResume set with UiHelper.applyFlag.
     */
    @Override
    public void onAccepted() {
        UiHelper.clearFlag(this);
    }


    /**
     * Back only closes this screen; it does not navigate anywhere else.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_beach_pass);
        // Keeps the keyboard hidden when the screen opens, even though the name field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();
        setupPageHeader(getString(R.string.generate_pass_title),false);

        // Fills the unit lists before the picker can be opened.
        SessionManager.collectUnits(unitNames5, unitIds5, null, false, false);

        // validate the input, then generate the beach pass
        actionButton.setOnClickListener(view -> {
            // Toggles the soft keyboard before validating.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            Toast toast;
            // Missing data is checked first, so an empty date field caused by a blocked weekday
            // gets the missing-data toast, not the invalid-date one.
            if (unitName.isEmpty() || startDateField.getText().toString().isEmpty() || visitorNameField.getText().toString().trim().isEmpty()) {
                toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.missing_data), Toast.LENGTH_SHORT);
                toast.show();
            } else if (formattedDate.length() > 1 && dateValid) {
                generateBeachPass2();
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(R.string.error_dateNotValid), Toast.LENGTH_LONG);
                toast.show();
            }

        });

        // Created once here; onDestroy relies on it to stop location updates.
        passPresenter = new LocationHelper(getApplicationContext(), CreateBeachInvitation.this, this);
        // Initial bound, before any unit is picked: now plus the allowed days, with no end-date
        // cap.
        maxDateMillis = new Date().getTime() + (UserPrefs.getMaxDays() * 24 * 60 * 60 * 1000L);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started in onResume.
        passPresenter.removeLocationUpdates();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // For request 4, the screen stays only if the first or the second permission was granted.
        // If both were refused, it opens the pass list.
        if (requestCode == 4 && grantResults.length > 0) {
            boolean permission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean permission2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!(permission || permission2)) {
                Intent intent = new Intent(getApplicationContext(), ManageBeachPasses.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logFirebaseEvent(getApplicationContext(), "Beach_pass","New Beach Pass");

        // Bit 25 turns on location checks. A stored latitude or longitude of zero skips them. If
        // reading the coordinates throws, the error is printed and location is still requested.
        if (BitFlags.isBit25Set(UserPrefs.getCommSettings())) {
            try {
                if (UserPrefs.getLocationLat() == 0 || UserPrefs.getLocationLong() == 0)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts updates with the helper's own callback, then sets the window flag that
            // onAccepted clears.
            passPresenter.requestLocation(passPresenter.locationCallback);
            UiHelper.applyFlag(this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


}
