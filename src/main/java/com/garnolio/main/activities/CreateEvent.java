/*
 * Collects an event's title, description, location, cost, one day, a start and end time and
 * images, checks them, and posts them as a multipart request. initViews must run before
 * setupDatePicker, because the date dialog is seeded from calendar3, which initViews creates. The
 * date, time and image callbacks write shared fields (date, startTime, endTime, the millisecond
 * values, the image lists) that submitEvent reads when the submit button is tapped. A successful
 * post opens the main page; a 401 refreshes the session and calls submitEvent again.
 */
package com.garnolio.main.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.adapters.BitmapAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.EventRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class CreateEvent extends BaseActivity {

    /**
     * Holds the picked day. It is created at the current moment in initViews, and onDateSet
     * changes only year, month and day, so its hour and minute stay those of that moment.
     */
    Calendar calendar3;
    private DatePickerDialog datePickerDialog;

    TextView pageTitleView, dateView, startTimeView, endTimeView;
    LinearLayout attachLayout;
    EditText titleInput, descriptionInput, locationInput, costInput;
    /**
     * dateValid is set by each date pick and timeValid by each submit. submitting is true from the
     * moment a request is sent until it fails, and blocks a second send.
     */
    boolean dateValid,timeValid, submitting;
    /**
     * date is yyyy-MM-dd text from dateFormat. startTime and endTime are hour and minute joined by
     * a colon without padding, so 9:05 is stored as 9:5. All start empty, which the submit checks
     * treat as not chosen. uploadIds is set by onImagesReady.
     */
    String date = "", startTime ="", endTime = "", uploadIds ="";
    ProgressBar progressBar;
    ImageButton backButton;
    Button submitButton;
    ImageView menuIcon;
    private SimpleDateFormat dateFormat;
    GridView imagesGridView;
    /**
     * Day of month from the last date pick. It is 0 until a pick is made, which never equals a
     * real day, so submitEvent then uses the later-day time rule.
     */
    int dayOfMonth = 0;
    /**
     * Built on the device's current calendar day with the chosen hour and minute, so comparing
     * them compares times of day only. nowMillis is taken when the start time is picked, not at
     * submit.
     */
    long startMillis = 0, endMillis = 0, nowMillis = 0;

    /**
     * Image file paths and their multipart parts, both reassigned by onImagesReady; the parts list
     * is sent with the create call as it stands.
     */
    ArrayList selectedImages3 = new ArrayList<>();
    ArrayList<MultipartBody.Part> imageParts4 = new ArrayList<>();

    /**
     * Looks up the views and wires the back and date taps. It also creates calendar3, which
     * setupDatePicker reads, so it must run first.
     */
    private void initViews() {

        imagesGridView = (GridView)findViewById(R.id.selectedImagesGridView);
        TextView addImageView = (TextView)findViewById(R.id.add_image);

        menuIcon = (ImageView)findViewById(R.id.menu);
        menuIcon.setVisibility(View.GONE);

        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    return;
                finish();
            }
        });

        dateView = (TextView)findViewById(R.id.date);
        calendar3 = Calendar.getInstance();
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        startTimeView = (TextView)findViewById(R.id.from);
        endTimeView = (TextView)findViewById(R.id.to);


        submitButton = (Button)findViewById(R.id.actionButton);

        LinearLayout allLayout = (LinearLayout)findViewById(R.id.all_view);
        RelativeLayout pageHeaderLayout = (RelativeLayout)findViewById(R.id.pageHeaderView);
        backButton =  (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleInput = (EditText) findViewById(R.id.title);
        descriptionInput = (EditText) findViewById(R.id.description);
        locationInput = (EditText) findViewById(R.id.location);
        costInput = (EditText) findViewById(R.id.cost);
        attachLayout = (LinearLayout)findViewById(R.id.attach);
        pageTitleView = (TextView)findViewById(R.id.pageTitleHeader);
        pageTitleView.setTypeface(iCommunity.getInstance().getGroteskMedium());
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Builds the date dialog once, seeded with calendar3's current year, month and day. Each pick
     * updates calendar3, date, dateValid and dayOfMonth, then refreshes the label. dateFormat is
     * assigned later in onCreate, which works because it is read only when a date is picked.
     */
    private void setupDatePicker()
    {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                CreateEvent.this.calendar3.setTimeZone(TimeZone.getTimeZone("UTC+2"));
                CreateEvent.this.calendar3.set(year, month, day);
                date = dateFormat.format(CreateEvent.this.calendar3.getTime());
                // Recomputed on every pick: today or a later day. submitEvent will not send while
                // this is false.
                dateValid = DateHelper.isValidStartDate(calendar3.getTime());
                dayOfMonth = day;

                updateDateLabel();
            }
        };

        datePickerDialog = new DatePickerDialog(this, listener,  calendar3.get(Calendar.YEAR),  calendar3.get(Calendar.MONTH),
                calendar3.get(Calendar.DAY_OF_MONTH));
        // Days before today are disabled; the limit is the current time less 10,000 ms.
        datePickerDialog.getDatePicker().setMinDate((new Date()).getTime() - 10000L);
    }

    /**
     * Called with the chosen images. The grid gets a new adapter over the paths and parts, and the
     * id string and both lists are reassigned to the values passed in.
     */
    @Override
    public void onImagesReady(ArrayList filePathImages,
                              ArrayList<MultipartBody.Part> multipartImages,
                              String uriPaths,
                              String base64Images,
                              String ids,
                              int position)
    {
        BitmapAdapter adapter = new BitmapAdapter(this, R.layout.selected_grid_image_item, filePathImages, multipartImages, attachLayout, position);
        uploadIds = ids;
        selectedImages3 = filePathImages;
        imageParts4 = multipartImages;
        imagesGridView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_event);
        initViews();
        // The order matters: initViews creates calendar3 and the views that setupDatePicker and
        // the listeners below use.
        setupDatePicker();

        setupPageHeader(getString(R.string.event_create_title), false);
        setButtonText(submitButton, getString(R.string.submit));

        final CreateEvent _this = this;

        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With storage access the picker opens for the slots left out of four, e.g. 1
                // image already chosen leaves 3. Otherwise permissions are requested, and
                // onRequestPermissionsResult opens the picker once they are granted.
                if (PermissionHelper.hasStoragePermissions(_this))
                    showChangePictureDialog(_this, 4 - selectedImages3.size(), 102);
                else
                    PermissionHelper.requestPhotoPermissions(_this);

            }
        });

        Calendar.getInstance();
        // Formats the picked day in Locale.US so the digits are ASCII whatever the device
        // language; this text becomes the date part of the start and end values.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+2"));


        // The start picker opens at the current hour and minute. A pick stores startTime, shows
        // the label only when a date exists, and records startMillis and nowMillis for the
        // same-day check in submitEvent.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar mcurrentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC+2"));
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog( CreateEvent.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        timePicker.setIs24HourView(Boolean.TRUE);
                        timePicker.setCurrentHour(mcurrentTime.get(Calendar.HOUR));
                        startTime = selectedHour + ":" + selectedMinute;
                        // The time is stored even when no date is picked yet; only the label is
                        // withheld and a toast is shown instead.
                        if (!date.equals(""))
                            startTimeView.setText(DateHelper.formatWeekdayDayMonth(date + "T" + startTime + ":00.000Z"));
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.event_date_error), Toast.LENGTH_LONG).show();

                        // startMillis uses today's date with the chosen hour and minute. For
                        // example, picking 14:30 at 13:00 gives a startMillis about 90 minutes
                        // above nowMillis.
                        Calendar tempStartTime = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();
                        tempStartTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        tempStartTime.set(Calendar.MINUTE, selectedMinute);
                        startMillis = tempStartTime.getTimeInMillis();
                        nowMillis = now.getTimeInMillis();
                    }
                }, hour, minute, false);

                mTimePicker.setTitle(getString(R.string.time_picker_start_date_dialog_title));
                mTimePicker.show();
            }
        });

        // Works like the start picker but stores endTime and endMillis, and records no current
        // time.
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog( CreateEvent.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        timePicker.setIs24HourView(Boolean.TRUE);
                        timePicker.setCurrentHour(mcurrentTime.get(Calendar.HOUR));
                        endTime = selectedHour + ":" + selectedMinute;
                        if (!date.equals(""))
                            endTimeView.setText(DateHelper.formatWeekdayDayMonth(date + "T" + endTime + ":00.000Z"));
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.event_date_error), Toast.LENGTH_LONG).show();
                        Calendar tempTime = Calendar.getInstance();
                        tempTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        tempTime.set(Calendar.MINUTE, selectedMinute);
                        endMillis = tempTime.getTimeInMillis();
                    }
                }, hour, minute, false);

                mTimePicker.setTitle(getString(R.string.time_picker_end_date_dialog_title));
                mTimePicker.show();

            }
        });

        // Users who cannot post get a form that cannot attach or submit. submitEvent checks
        // isLoggedIn again before sending.
        if (!getCommunityApp().isLoggedIn())
        {
            attachLayout.setEnabled(false);
            submitButton.setEnabled(false);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvent();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the answer to request code 3. When all three permissions are granted, the picker
     * opens for the remaining slots. Otherwise an indefinite snackbar offers ENABLE, which asks
     * again with the same code, and a handler dismisses the snackbar after 5 seconds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
    {
        if (requestCode == 3 && grantResults.length > 0) {
            boolean cameraAccepted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            boolean writeExternalAccepted = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
            boolean readExternalAccepted = (grantResults[2] == PackageManager.PERMISSION_GRANTED);

            if (readExternalAccepted && cameraAccepted && writeExternalAccepted)
                showChangePictureDialog(this, 4 - selectedImages3.size(), 102);
            else
            {
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runtime permission requests exist only from Android M, so on older
                        // versions the action does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 3);
                    }
                });
                snackbar.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows calendar3 using the pattern from the event_creation_date_format string resource.
     */
    private void updateDateLabel() {
        String myFormat = getString(R.string.event_creation_date_format);
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateView.setText(sdf.format(calendar3.getTime()));
    }

    /**
     * Validates the form, showing a toast for each failed check, and posts the event only when
     * every check passes and no post is in flight. It is also called again after a token refresh,
     * so it reads everything from the current fields.
     */
    private void submitEvent() {
        Analytics.logFirebaseEvent(getApplicationContext(), "Events", "Add Event Action");

        // Drops the upload ids when no image is selected any more.
        if (selectedImages3.size() < 1 && uploadIds.length() > 1)
            uploadIds = "";

        // timeValid is cleared and then recomputed on every submit.
        timeValid = false;
        // Same-day rule: when the picked day is today, the start must be after the moment it was
        // picked and the end after the start. For a later day, only end after start is needed.
        // E.g. today, with start 14:30 picked at 13:00, an end of 16:00 passes and an end of 14:00
        // fails.
        if(dayOfMonth == new Date().getDate()
                && calendar3.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && calendar3.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)){
            if (startMillis > nowMillis && endMillis > startMillis){
                timeValid=true ;
            }
        } else {
            if (endMillis > startMillis)
                timeValid = true;
        }

        EventRequest request = new EventRequest();
        String title = titleInput.getText().toString();
        String description = descriptionInput.getText().toString();
        // The start value is the date, a T, startTime, then :00.000Z, so a 9:05 start gives
        // T9:5:00.000Z after the date part.
        String from = date + "T" + startTime + ":00.000Z";

        // These checks only warn. None of them returns, so several toasts can appear for one tap.
        if (!dateValid) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.date_error), Toast.LENGTH_SHORT).show();
        }
        if (!timeValid) {
            Toast.makeText(getApplicationContext(), "please select a valid time", Toast.LENGTH_SHORT).show();
        }

        String to = date + "T" + endTime + ":00.000Z";
        String location = locationInput.getText().toString();

        // An empty title is replaced by the default create-page title, so the title check below
        // always passes.
        if(title.length()<1){
            title = getString(R.string.event_create_title);

        }
        if (description.length()<1){
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.des_error), Toast.LENGTH_SHORT).show();
        }
        if (date.length()<1){
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.time_error), Toast.LENGTH_SHORT).show();
        }
        if (startTime.length()<1){
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.time_error2), Toast.LENGTH_SHORT).show();
        }
        if (endTime.length()<1){
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.time_error3), Toast.LENGTH_SHORT).show();
        }
        // A missing location stops the send here. The other fields decide only through the else-if
        // condition that follows.
        if (location.length() <1){
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.loc_error), Toast.LENGTH_SHORT).show();
        }
        else if (title.length() > 0 && description.length() > 0 && startTime.length() > 0
                && endTime.length() > 0 && dateValid
                && !submitting && getCommunityApp().isLoggedIn() && timeValid)
        {
            // While the request runs, the progress bar is shown and submitting is set, so repeated
            // taps fail the guard above.
            UiHelper.applyFlag(this);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            submitting = true;

            request.setTitle(title);
            request.setDescription(description);
            request.setStart_date(DateHelper.normalizeIsoDate(from));
            request.setEnd_date(DateHelper.normalizeIsoDate(to));
            request.setCost(costInput.getText().toString());
            request.setLocation(location);

            // The multipart form sends the image parts plus each field as text/plain. The work
            // runs on an io thread and results arrive on the main thread, so the callbacks can
            // touch views.
            ApiClient.getEvent().create(UserPrefs.getAccessToken(),
                    imageParts4,
                    RequestBody.create(MediaType.parse("text/plain"), title),
                    RequestBody.create(MediaType.parse("text/plain"), description),
                    RequestBody.create(MediaType.parse("text/plain"), DateHelper.normalizeIsoDate(from)),
                    RequestBody.create(MediaType.parse("text/plain"), DateHelper.normalizeIsoDate(to)),
                    RequestBody.create(MediaType.parse("text/plain"), costInput.getText().toString()),
                    RequestBody.create(MediaType.parse("text/plain"), location))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Analytics.logFirebaseEvent(getApplicationContext(), "Events", "Event Failed");
                            UiHelper.clearFlag(CreateEvent.this);
                            progressBar.setVisibility(View.GONE);
                            submitting = false;

                            // Reports the error through the shared handler and returns its status
                            // code; only 401 leads to a retry.
                            int errorCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);

                            // On an expired session, refresh the token and submit again
                            if (errorCode == 401)
                                SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    // A failed refresh is ignored and the form stays as it is.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    // Runs after a refreshed login. submitting was cleared above,
                                    // so the repeated submitEvent passes the guard if the form is
                                    // still valid.
                                    @Override
                                    public void onNext(LoginResponse loginResponse) {
                                        Analytics.logFirebaseEvent(getApplicationContext(), "Events", "Event Succeeded");
                                        submitEvent();
                                    }
                                }, getApplicationContext());
                        }

                        @Override
                        public void onNext(Object response) {
                            // On success the flag and progress bar are cleared first; then the
                            // external folder is cleared through SessionManager and the main page
                            // opens.
                            UiHelper.clearFlag(CreateEvent.this);
                            progressBar.setVisibility(View.GONE);

                            SessionManager.clearExternalFolder();

                            UiHelper uiHelper = new UiHelper(getApplicationContext());
                            uiHelper.openMainPage();
                        }
                    });
        }
    }

}
