/*
 * Collects the delivery details for a merchant cart order: unit, contact number, preferred date
 * and time, optional repeat day, payment method and VIP delivery. It then hands them to
 * CartHelper.submitOrder and opens the confirmation screen. onCreate builds the views from
 * launch-intent extras, subscribes to AppState.mapSubject for coordinates and a unit id coming
 * back from the location picker, and fetches the stored location of the current unit. Listeners
 * write shared fields such as unitId, latitude, longitude, preferredDate, repeatDay and timeSlots,
 * and submitOrder reads them all at once. The mapSubject subscription is disposed in onDestroy.
 */
package com.garnolio.main.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.CartHelper;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.ServiceSchedule;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.UnitLocationResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.schedule.DeliverySchedule;
import com.garnolio.main.state.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class OrderDetailsScreen extends BaseActivity {
    EditText unitNumberInput, deliveryNotesInput;
    TextInputEditText contactNumberInput, alternativeMobileInput, alternativeNameInput;
    private TextView unitAddressView;
    TextView preferredDateView, preferredTimeView, preferredDayView, paymentTextView;
    Button proceedButton, addLocationButton;
    CheckBox repeatOrderCheckBox, vipDeliveryCheckBox;
    RadioGroup paymentGroup, dayGroup;
    private RadioButton selectedDayButton;
    private LinearLayout unitView, locationSetLayout, addLocationLayout, vipDeliveryLayout;
    private ProgressBar progressBar;
    /**
     * Empty latitude and longitude mean no location is known; openAddLocation and loadUnitLocation
     * both rely on that emptiness, and submitOrder sends the strings unchanged.
     */
    String unitNumber = "", latitude = "", longitude = "";
    List<String> unitNumbers = new ArrayList<>();
    List<String> unitIds = new ArrayList<>();
    /**
     * Stays empty until a unit is collected in initViews or mapSubject supplies one, and is sent
     * as-is to the unit-location request and the order.
     */
    String unitId = "";
    /**
     * Holds either a timestamp string produced by showDatePicker or one entry of availableDates;
     * submitOrder refuses to continue while it is empty.
     */
    String preferredDate = "";
    /**
     * Either "single" or "repeat", switched by the repeat checkbox; "repeat" makes a chosen day
     * mandatory at submit.
     */
    String orderType = "single";
    String repeatDay = "";
    /**
     * Replaced in initViews by the intent extra, which may be null, so every reader checks before
     * use.
     */
    ArrayList<ServiceSchedule> scheduleItems = new ArrayList<>();
    /**
     * availableDates and dateLabels are parallel lists: index i of the date popup maps to both, so
     * they must be filled in the same order and never edited separately.
     */
    ArrayList<String> availableDates = new ArrayList<>();
    ArrayList<String> dateLabels = new ArrayList<>();
    /**
     * An empty list makes the time popup fall back to the servicesTimeSlots resource array.
     */
    ArrayList<String> timeSlots = new ArrayList<>();
    int screenWidth;
    Calendar selectedDate;
    Intent launchIntent;
    boolean validMobile;
    /**
     * The time popup does nothing until this is true.
     */
    boolean dateSelected;
    boolean creditCardDelivery;
    boolean merchantVipDelivery;
    String vipDescription;
    String vipPrice;
    /**
     * Prevents starting AddUnitLocationActivity twice; it is cleared only when mapSubject emits a
     * non-null map.
     */
    boolean locationPickerOpen = false;
    TextView editLocationView;
    private TextView vipDescriptionView, vipPriceView;
    /**
     * Fully qualified because this subscription uses RxJava 2 types, while the imported rx classes
     * used by loadUnitLocation belong to RxJava 1.
     */
    io.reactivex.disposables.Disposable subscription;
    /**
     * Reused for analytics properties on each submit attempt.
     */
    HashMap<String, Object> orderParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_order_details_screen);
        setupPageHeader(getString(R.string.merchant_order_details_title), false);
        // Views must exist before the subscription and loadUnitLocation run, because both touch
        // progressBar and the location layouts.
        initViews();

        // The emitted map carries latitude, longitude and unit_id as strings; a missing coordinate
        // key makes requireNonNull throw, and a non-numeric value makes parseDouble throw.
        subscription = AppState.mapSubject.
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(map -> {
                    if (map != null) {
                        double lat = Double.parseDouble(Objects.requireNonNull(map.get("latitude")));
                        double lng = Double.parseDouble(Objects.requireNonNull(map.get("longitude")));
                        // unitId is taken even when the coordinates are rejected below.
                        unitId = map.get("unit_id");
                        // -1 marks "no coordinate": the pair is accepted unless both are -1. For
                        // example lat -1, lng 31.2 is stored, while lat -1, lng -1 keeps the
                        // previous values and layout.
                        if (lat != -1 || lng != -1) {
                            latitude = String.valueOf(lat);
                            longitude = String.valueOf(lng);
                            setLocationVisible(true);
                        }
                        locationPickerOpen = false;
                    }
                });
        // Runs with whatever unitId initViews picked, possibly empty when no units were collected.
        loadUnitLocation();
    }

    private void initViews() {
        launchIntent = getIntent();
        // May be null when the extra is absent; the size check below guards it.
        scheduleItems = launchIntent.getParcelableArrayListExtra("merchant_schedule_items");
        creditCardDelivery = launchIntent.getBooleanExtra("credit_card_delivery", false);
        merchantVipDelivery = launchIntent.getBooleanExtra("merchant_vip_delivery", false);
        vipDescription = launchIntent.getStringExtra("merchant_vip_description");
        vipPrice = launchIntent.getStringExtra("merchant_vip_price");

        // Dates are built only for more than one schedule item. With zero or one item the list
        // stays empty and tapping the date field opens the native date picker instead of the
        // popup.
        if (scheduleItems != null && scheduleItems.size() > 1) {
            availableDates = DeliverySchedule.getAvailableDates(scheduleItems);
        }
        // Labels are added in the same order as availableDates so the popup position picks the
        // matching raw date.
        for (String date : availableDates) {
            dateLabels.add(DateHelper.formatWeekdayDayMonthAlt(date));
        }

        // Width in pixels is used to size the popups: the width minus 200 for date and time, minus
        // 115 for units.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        ((ImageButton) findViewById(R.id.back)).setOnClickListener(v -> finish());

        unitNumberInput = (EditText) findViewById(R.id.unitNumber);
        unitAddressView = (TextView) findViewById(R.id.unitAddress);
        unitView = findViewById(R.id.unitView);
        // Units are gathered only for a logged-in user; otherwise both lists stay empty,
        // unitNumber stays empty and submit stops with the missing-unit toast.
        if (getCommunityApp().isLoggedIn()) {
            SessionManager.collectUnits(unitNumbers, unitIds, null, false, false);
        }

        // With exactly one unit the picker row is hidden and the unit is shown as plain text. With
        // several, the first is preselected and the picker stays usable. With none, neither branch
        // runs.
        if (unitNumbers.size() == 1) {
            unitView.setVisibility(View.GONE);
            unitAddressView.setText(unitNumbers.get(0));
            unitAddressView.setVisibility(View.VISIBLE);
            unitNumber = unitAddressView.getText().toString();
            unitId = unitIds.get(0);
        }
        if (unitNumbers.size() > 1) {
            unitNumberInput.setText(unitNumbers.get(0));
            unitNumber = unitNumbers.get(0);
            unitId = unitIds.get(0);
        }
        unitNumberInput.setOnClickListener(v -> showUnitPopup(unitNumberInput));

        preferredDateView = findViewById(R.id.preferred_date);
        // Opening the native picker sets dateSelected at once; the popup path sets it only when an
        // item is picked.
        preferredDateView.setOnClickListener(v -> {
            if (availableDates.size() < 1) {
                showDatePicker();
                dateSelected = true;
            } else {
                createDatePopup().showAsDropDown(v, 0, 0);
            }
        });
        preferredTimeView = findViewById(R.id.preferred_time);
        preferredTimeView.setOnClickListener(v -> {
            if (!dateSelected) return;
            createTimePopup().showAsDropDown(v, 0, 0);
        });
        repeatOrderCheckBox = (CheckBox) findViewById(R.id.repeatOrder);
        preferredDayView = (TextView) findViewById(R.id.preferredDay);
        contactNumberInput = (TextInputEditText) findViewById(R.id.contact_number);
        deliveryNotesInput = (EditText) findViewById(R.id.deliveryNotes);
        alternativeMobileInput = (TextInputEditText) findViewById(R.id.alternativeMobile);
        alternativeNameInput = (TextInputEditText) findViewById(R.id.alternativeName);
        // Prefills only when the stored mobile has more than one character.
        if (UserPrefs.getUserMobile().length() > 1) {
            contactNumberInput.setText(UserPrefs.getUserMobile());
        }
        // Recomputes validMobile when the keyboard action fires; returning false leaves the
        // default action handling in place. submitOrder validates again anyway.
        contactNumberInput.setOnEditorActionListener((v, actionId, event) -> {
            UiHelper uiHelper = new UiHelper(getApplicationContext());
            validMobile = uiHelper.isValidPhone(contactNumberInput.getText().toString());
            return false;
        });
        // Shows the day selector and switches orderType together so the submit check and the
        // visible field agree.
        repeatOrderCheckBox.setOnCheckedChangeListener((button, b) -> {
            if (b) {
                preferredDayView.setVisibility(View.VISIBLE);
                orderType = "repeat";
            } else {
                preferredDayView.setVisibility(View.GONE);
                orderType = "single";
            }
        });

        preferredDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatDayPicker();
            }
        });
        paymentTextView = (TextView) findViewById(R.id.payment_textview);
        paymentGroup = (RadioGroup) findViewById(R.id.payment_radiogroup);
        // Payment choices appear only for merchants with card delivery, and submitOrder only
        // demands a choice in that case.
        paymentTextView.setVisibility(creditCardDelivery ? View.VISIBLE : View.GONE);
        paymentGroup.setVisibility(creditCardDelivery ? View.VISIBLE : View.GONE);

        proceedButton = (Button) findViewById(R.id.proceedToFinalStep);
        addLocationButton = (Button) findViewById(R.id.addlocation_button);
        proceedButton.setOnClickListener(v -> submitOrder());
        addLocationButton.setOnClickListener(v -> openAddLocation());

        addLocationLayout = (LinearLayout) findViewById(R.id.addlocation_linearlayout);
        locationSetLayout = (LinearLayout) findViewById(R.id.locationset_linearlayout);
        editLocationView = (TextView) findViewById(R.id.editlocation_textview);
        // Both location layouts start hidden until loadUnitLocation or mapSubject calls
        // setLocationVisible.
        addLocationLayout.setVisibility(View.GONE);
        locationSetLayout.setVisibility(View.GONE);
        editLocationView.setOnClickListener(v -> openAddLocation());

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        vipDeliveryLayout = (LinearLayout) findViewById(R.id.vipDeliverLayout);
        vipDeliveryCheckBox = (CheckBox) findViewById(R.id.isVipDelivery);
        vipDescriptionView = (TextView) findViewById(R.id.vipDescription);
        vipPriceView = (TextView) findViewById(R.id.vipPrice);
        vipDescriptionView.setText(vipDescription);
        vipPriceView.setText(vipPrice);
        // The VIP section is hidden unless the merchant offers it, but the checkbox state,
        // description and price are always passed to the order.
        vipDeliveryLayout.setVisibility(merchantVipDelivery ? View.VISIBLE : View.GONE);
   }

    /**
     * Opens the location screen in edit mode with the current coordinates when both are known, or
     * in add mode otherwise; the unit id is passed in both cases.
     */
    private void openAddLocation() {
        if (!locationPickerOpen) {
            locationPickerOpen = true;
            Intent intent = new Intent(OrderDetailsScreen.this, AddUnitLocationActivity.class);
            boolean editLocation = false;
            if (!longitude.isEmpty() && !latitude.isEmpty()) {
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                editLocation = true;
            }
            intent.putExtra("edit_location", editLocation);
            intent.putExtra("unit_id", unitId);
            startActivity(intent);
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns: valid mobile,
     * time chosen, contact present, unit chosen, date chosen, repeat day when repeating, and
     * payment when card delivery applies.
     */
    private void submitOrder() {
        UiHelper uiHelper = new UiHelper(getApplicationContext());
        // The trimmed number is validated, but the untrimmed text is what gets sent below.
        validMobile = uiHelper.isValidPhone(contactNumberInput.getText().toString().trim());
        if (!validMobile) {
            TextInputLayout etMobileLayout = (TextInputLayout) findViewById(R.id.etMobileLayout);
            String msg = getString(R.string.reg_mobile_valid);
            etMobileLayout.setError(msg);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }
        if (preferredTimeView.getText().length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.request_time_text), Toast.LENGTH_SHORT).show();
            return;
        }
        if (contactNumberInput.getText().length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.request_contact_number_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (unitNumber.length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.missing_unit), Toast.LENGTH_SHORT).show();
            return;
        }
        if (preferredDate.length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.date_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // For a repeat order, the text shown in preferredDayView must not be empty, meaning a day
        // was picked in showRepeatDayPicker.
        if (orderType.equals("repeat") && preferredDayView.length() < 1) {
            Toast.makeText(getApplicationContext(), getString(R.string.merchant_order_details_repeat_order), Toast.LENGTH_SHORT).show();
            return;
        }
        // 1 for card payment, 0 otherwise
        int paymentMethod = 0;
        // Entries from an earlier attempt are removed before the map is refilled.
        if (orderParams.size() > 0) orderParams.clear();
        // -1 is RadioGroup's value for "nothing checked", so card-delivery merchants require an
        // explicit choice.
        if (creditCardDelivery && paymentGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getApplicationContext(), getString(R.string.request_method_of_payment_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // paymentMethod becomes 1 only when the card button is checked; any other state sends 0.
        if (paymentGroup.getCheckedRadioButtonId() == R.id.card_radiobutton) {
            paymentMethod = 1;
        }
        orderParams.put("Shop Name", launchIntent.getStringExtra("merchant_name"));
        orderParams.put("Cart List", CartHelper.buildCartItemsArray(AppState.itemList));
        orderParams.put("Unit Number", unitNumber);
        orderParams.put("Preferred Delivery Date", preferredDate);
        orderParams.put("Preferred Delivery Time", preferredTimeView.getText().toString());
        orderParams.put("Notes written for service request", deliveryNotesInput.getText().toString());
        orderParams.put("Mobile Number", contactNumberInput.getText().toString());
        orderParams.put("Vip Delivery", vipDeliveryCheckBox.isChecked());
        // The same event is reported to several analytics calls before the order is sent.
        Analytics.trackEventWithProperties("SHOP", "Proceed To Shop Final Step", orderParams, null, null, null);
        Analytics.trackPlaceholder("SHOP", "Proceed To Shop Final Step");
        Analytics.logPlaceholder("fb_mobile_initiated_checkout");
        Analytics.logFirebaseEvent(getApplicationContext(), "SHOP", "Proceed To Shop Final Step");

        // The order is passed on with every collected field; the confirmation screen below is
        // opened right after this call without checking any result from it.
        CartHelper.submitOrder(launchIntent.getStringExtra("merchant_id"),
                launchIntent.getStringExtra("merchant_name"), AppState.itemList,
                orderType, repeatDay, unitId, unitNumber, contactNumberInput.getText().toString(),
                alternativeNameInput.getText().toString(),
                alternativeMobileInput.getText().toString(),
                deliveryNotesInput.getText().toString(), preferredDate,
                preferredTimeView.getText().toString(),
                launchIntent.getStringExtra("merchant_orders_total_price"),
                paymentMethod, latitude, longitude, vipDeliveryCheckBox.isChecked(), vipDescription, vipPrice);

        startActivity(new Intent(getApplicationContext(), OrderConfirmationScreen.class));
    }

    /**
     * Keeps exactly one of the two location layouts visible: "location set" when true, "add
     * location" when false.
     */
    private void setLocationVisible(boolean locationVisible) {
        if (locationVisible) {
            addLocationLayout.setVisibility(View.GONE);
            locationSetLayout.setVisibility(View.VISIBLE);
        } else {
            addLocationLayout.setVisibility(View.VISIBLE);
            locationSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used only when no schedule dates exist. selectedDate is a field so updatePreferredDateText
     * can format the same instant later.
     */
    private void showDatePicker() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        selectedDate = Calendar.getInstance();
        selectedDate.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set(year, month, day) leaves the other Calendar fields untouched, so the current
                // time of day stays in the formatted timestamp.
                selectedDate.set(year, monthOfYear, dayOfMonth);
                preferredDate = dateFormat.format(selectedDate.getTime());
                updatePreferredDateText();
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is 10 seconds before now, which keeps today as the earliest selectable day.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
        datePickerDialog.show();
    }

    /**
     * A fresh dialog is built on each tap, so an earlier choice is not shown as checked. Picking a
     * radio button stores its visible label as repeatDay, copies it to preferredDayView and closes
     * the dialog.
     */
    private void showRepeatDayPicker() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.days_checkbox, null);
        builder1.setView(dialogView);
        final AlertDialog dialog = builder1.create();
        dayGroup = (RadioGroup) dialogView.findViewById(R.id.radioDays);
        dayGroup.setOnCheckedChangeListener((group, checkedId) -> {
            selectedDayButton = (RadioButton) dialogView.findViewById(checkedId);
            repeatDay = selectedDayButton.getText().toString();
            preferredDayView.setText(selectedDayButton.getText().toString());
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Although the adapter is named timeAdapter, it lists dateLabels. Picking position i stores
     * availableDates[i] as preferredDate, shows dateLabels[i], and recomputes timeSlots for that
     * date from the schedule.
     */
    private PopupWindow createDatePopup() {
        PopupWindow popup = new PopupWindow(this);
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_dropdown_item, dateLabels);
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setAdapter(timeAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            dateSelected = true;
            preferredDate = availableDates.get(position);
            preferredDateView.setText(dateLabels.get(position));
            timeSlots = DeliverySchedule.getTimeSlots(scheduleItems, preferredDate);
        });
        popup.setFocusable(true);
        // The popup takes the focus so a tap outside dismisses it, and the white background is set
        // so the list is drawn on an opaque surface.
        popup.setWidth(screenWidth - 200);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }

    /**
     * Schedule-derived slots are used when the chosen date produced any; otherwise the fixed
     * resource list is shown. The listener reads the same array, so the clicked position always
     * matches the shown text.
     */
    private PopupWindow createTimePopup() {
        PopupWindow popup = new PopupWindow(this);
        String[] slots;
        if (timeSlots.size() < 1) {
            slots = getApplicationContext().getResources().getStringArray(R.array.servicesTimeSlots);
        } else {
            String[] slotTimeArray = new String[timeSlots.size()];
            slots = timeSlots.toArray(slotTimeArray);
        }
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_dropdown_item, slots);
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setAdapter(timeAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            preferredTimeView.setText(slots[position]);
        });
        popup.setFocusable(true);
        popup.setWidth(screenWidth - 200);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        return popup;
    }

    /**
     * Drops a unit list just below the anchor, 10 px in from its left edge. Picking a unit updates
     * unitNumber, unitId and the input text, then reloads that unit's stored location.
     */
    private void showUnitPopup(final View anchor) {
        PopupWindow popup = new PopupWindow(this);
        ArrayAdapter<String> unitsAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_dropdown_item, unitNumbers);
        final ListView unitList = new ListView(this);
        unitList.setAdapter(unitsAdapter);
        unitList.setOnItemClickListener((parent, view, position, id) -> {
            unitNumber = unitNumbers.get(position);
            unitId = unitIds.get(position);
            unitNumberInput.setText(unitNumber);
            popup.dismiss();
            loadUnitLocation();
        });
        popup.setFocusable(true);
        popup.setWidth(screenWidth - 115);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(unitList);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + 10;
        int y = location[1] + anchor.getHeight();
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Shows the picked date using the pattern from the request_date_format string, in the same
     * zone as selectedDate so the displayed day matches the stored one.
     */
    private void updatePreferredDateText() {
        String dateFormatString = getString(R.string.request_date_format);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, Locale.US);
        dateFormat.setTimeZone(selectedDate.getTimeZone());
        String start = dateFormat.format(selectedDate.getTime());
        preferredDateView.setText(start);
    }

    /**
     * Fetches the stored coordinates of the unit in unitId on an io thread with RxJava 1 and
     * handles the reply on the main thread. The progress bar is hidden on both success and error.
     */
    private void loadUnitLocation() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        ApiClient.getProfile().getUnitLocation(UserPrefs.getAccessToken(),
                unitId).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<UnitLocationResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
            }

            @Override
            public void onNext(UnitLocationResponse unitLocationResponse) {
                progressBar.setVisibility(View.GONE);
                // A non-"success" message shows a generic error and leaves the location state
                // unchanged.
                if (unitLocationResponse.getMessage().equals("success")) {
                    // A null unit also leaves the state unchanged.
                    if (unitLocationResponse.getUnit() != null) {
                        // Both coordinates must be non-null and non-empty to count. Otherwise they
                        // are cleared to empty strings and the "add location" layout is shown, so
                        // openAddLocation starts in add mode.
                        if (unitLocationResponse.getUnit().getLongitude() != null && unitLocationResponse.getUnit().getLatitude() != null && !unitLocationResponse.getUnit().getLongitude().isEmpty() && !unitLocationResponse.getUnit().getLatitude().isEmpty()) {
                            setLocationVisible(true);
                            latitude = unitLocationResponse.getUnit().getLatitude();
                            longitude = unitLocationResponse.getUnit().getLongitude();
                        } else {
                            latitude = "";
                            longitude = "";
                            setLocationVisible(false);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the mapSubject subscription so later emissions cannot touch this activity's
        // views after it is destroyed.
        if (subscription != null) subscription.dispose();
    }
}
