/*
 * Builds an entry-pass request from a unit, a start date, a name and optional remarks. Unit
 * choices come from SessionManager.collectUnits into two parallel lists. Picking a unit looks up
 * its end date and member type via findEndDate, and showDatePicker uses these to cap the
 * selectable dates. The button checks the date text, the name and dateValid before submitEntryPass
 * posts a BeachPassRequest. A 401 error starts a token refresh, then submits the form again.
 */
package com.garnolio.main.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.Unit;
import com.garnolio.main.model2.BeachPassRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class AddEntryPass extends BaseActivity {
    Button actionButton;
    ProgressBar progressBar;
    TextView pageTitle;
    ImageButton backButton;
    EditText remarksInput;
    TextInputEditText utilityProviderInput;
    Date selectedDate;
    TextInputEditText requestDateInput;
    private SimpleDateFormat df;
    private DatePickerDialog datePicker;
    /**
     * Holds the picked date in yyyy-MM-dd form, as sent in the request. It stays empty until a
     * date is set in the dialog.
     */
    String startDate2 = "" ;
    TextInputEditText unitsInput;
    /**
     * The unit defaults to the stored property, read when the activity object is created, so a
     * pass can be sent without opening the unit popup.
     */
    String unitName = UserPrefs.getProperty();
    String unitId = UserPrefs.getPropertyId();
    /**
     * unitNames2 and unitIds2 are parallel; the unit popup reads position i from both.
     */
    ArrayList<String> unitNames2 = new ArrayList<>();
    ArrayList<String> unitIds2 = new ArrayList<>();
    /**
     * Holds the selected unit's member type as text. Only findEndDate sets it, and it stays null
     * until a unit id matches.
     */
    private String memberType ;
    private String unitEndDate;
    /**
     * Stays false until a date is picked in the dialog; onDateSet sets it from
     * DateHelper.isValidStartDate.
     */
    boolean dateValid;
    int selectedDay ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_pass);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bindViews();
        // Units are collected only for a logged-in user. Otherwise both lists stay empty and the
        // unit popup has no rows.
        if (getCommunityApp().isLoggedIn()) {
            SessionManager.collectUnits(unitNames2, unitIds2, null,false,false);
        }
        setupPageHeader(getString(R.string.generate_entry_pass_title),false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) AddEntryPass.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                // The date text and the trimmed name must each be longer than one character. For
                // example, "Al" passes but "A " fails.
                if (requestDateInput.getText().toString().length() > 1 && utilityProviderInput.getText().toString().trim().length()>1) {
                    // dateValid reflects the last date picked. A filled date field with an invalid
                    // date shows the date error instead of submitting.
                    if(dateValid){
                        submitEntryPass();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_dateNotValid), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.missing_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Called from the button and again after a token refresh. Each call reads the fields at that
     * moment, so a resubmit sends whatever the form then holds.
     */
    private void submitEntryPass(){
        Analytics.logFirebaseEvent(getApplicationContext(), "Entry_pass", "New Entry Pass");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        BeachPassRequest request = new BeachPassRequest();
        request.setStart_date(startDate2);
        request.setRemarks(remarksInput.getText().toString());
        request.setUnit_name(unitName);
        request.setUnit_id(unitId);
        request.setName(utilityProviderInput.getText().toString());
        ApiClient.getInvite().addEntryPass(UserPrefs.getAccessToken(), request).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                Analytics.logFirebaseEvent(getApplicationContext(), "Entry_pass", "Entry Pass failed");
                progressBar.setVisibility(View.GONE);
                // The returned code is the HTTP status the handler found. Only 401 gets extra
                // handling here.
                int code = ApiErrorHandler.handelErrorCodes(e, AddEntryPass.this, false, false,false,false);
                if (code == 401) {
                    // submitEntryPass runs again only if the refresh emits a login response. A
                    // failed refresh ends silently with the progress bar hidden.
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {}
                        @Override
                        public void onError(Throwable e) {}
                        @Override
                        public void onNext(LoginResponse response) {
                            submitEntryPass();
                        }
                    }, getApplicationContext());
                }
            }
            @Override
            public void onNext(ApiResponse response) {
                // This event is logged for every response, including ones whose message is not
                // "success".
                Analytics.logFirebaseEvent(getApplicationContext(), "Entry_pass", "Entry Pass succeeded");
                // Only "success" closes the screen. Other messages hide the progress bar and leave
                // the form as it was.
                if (response.message.equals("success")) {
                    AddEntryPass.this.finish();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    private void bindViews(){
        // AppBar
        ImageView menuBtn = findViewById(R.id.menu);
        menuBtn.setVisibility(View.GONE);
        pageTitle = findViewById(R.id.pageTitleHeader);
        pageTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());
        backButton =  findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddEntryPass.this.finish();
            }
        });

        utilityProviderInput = findViewById(R.id.utilityProvider);
        remarksInput = findViewById(R.id.remarks);
        // This single formatter is used by the date listener, so both the field text and the
        // request get the same yyyy-MM-dd text.
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        requestDateInput = findViewById(R.id.requestDate);
        requestDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so its minimum and maximum dates match the
                // unit selected at that moment.
                showDatePicker();
                datePicker.show();
            }
        });
        LinearLayout parent = findViewById(R.id.all_view);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        actionButton = findViewById(R.id.actionButton);
        unitsInput = findViewById(R.id.units);
        unitsInput.setOnClickListener(v-> showUnitPopup(unitsInput));
        setButtonText(actionButton,getString(R.string.generate_entry_button_text));
    }
    /**
     * Returns the end date of the unit with the given id and records its member type. If no unit
     * matches, memberType is left unchanged and the current time is returned in Date.toString
     * text.
     */
    private String findEndDate(String id){
        for (Unit property : UserPrefs.getPropertyObject()){
            if (property.unit_id.equals(id)){
                memberType= String.valueOf(property.memberType);
                return property.endDate;
            }
        } return new Date().toString();
    }
    private void showUnitPopup(View v) {
        final PopupWindow unitPopup = new PopupWindow(AddEntryPass.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddEntryPass.this, R.layout.spinner_dropdown_item, unitNames2);
        ListView listView = new ListView(AddEntryPass.this);
        listView.setAdapter(adapter);
        // The tapped unit replaces the default one, and its end date and member type are looked up
        // at once for the next date dialog.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            unitName = unitNames2.get(position);
            unitId = unitIds2.get(position);
            unitEndDate = findEndDate(unitId);
            unitsInput.setText(unitName);
            unitPopup.dismiss();
        });
        unitPopup.setFocusable(true);
        unitPopup.setWidth(screenWidth - 115);
        unitPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        unitPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        unitPopup.setContentView(listView);
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        unitPopup.showAtLocation(v, 0, locations[0] + 10, locations[1] + v.getHeight());
    }
    /**
     * Builds the date dialog starting at today's date but does not show it; the caller shows it
     * after this returns.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        datePicker = new DatePickerDialog(AddEntryPass.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.setTimeZone(TimeZone.getTimeZone("UTC+2"));
                // set replaces only the year, month and day, so newDate keeps the current time of
                // day.
                newDate.set(year, monthOfYear, dayOfMonth);

                startDate2 = df.format(newDate.getTime());
                selectedDate = newDate.getTime();
                // Validity comes from DateHelper.isValidStartDate on the picked date, in addition
                // to the picker's own bounds.
                dateValid = DateHelper.isValidStartDate(selectedDate);
                selectedDay = dayOfMonth;
                requestDateInput.setText(startDate2);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is 10 seconds before now, so today itself stays selectable.
        datePicker.getDatePicker().setMinDate(new Date().getTime() -10000);
        // memberType stays null until a unit is resolved, from the popup or from the default unit
        if (memberType == null && UserPrefs.getPropertyObject() != null) {
            unitEndDate = findEndDate(unitId);
        }
        // Only member types "2" and "3" get a last selectable date, taken from the unit's end
        // date. Other types have no upper limit.
        if ("2".equals(memberType) || "3".equals(memberType)) {
            datePicker.getDatePicker().setMaxDate(DateHelper.parseIsoDateUtc(unitEndDate).getTime());
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
