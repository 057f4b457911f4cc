/*
 * Lets a signed-in user file a service or permission request against one of their units, with
 * optional photos, a voice note of up to 30 seconds, a preferred date and time slot or a start and
 * end date, and then posts it as one multipart call. onCreate wires the views, resets the audio
 * buttons and loads the request passed in the Intent, which decides which date sections are shown
 * and checked. The record, play, stop and delete buttons share the recorder, the player,
 * audioFilePath and isPlaybackMode, so each handler leaves the buttons in a state that only allows
 * valid next steps. submitForm validates the form before submitRequest builds the parts, sends
 * them on an IO thread and handles the result on the main thread.
 */
package com.garnolio.main.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.adapters.AttachmentAdapter2;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.RandomStringGenerator;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model2.ServiceSchedule;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.ServiceItem;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.schedule.DeliverySchedule;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * Implements DialogHelper.DismissListener so that closing the confirmation dialog shown after a
 * successful submit returns the user to the main screen through onDismiss.
 */
public class AddRequestAndPermissionsScreen extends BaseActivity implements DialogHelper.DismissListener {

    /**
     * Category name passed to every Analytics call made from this screen.
     */
    private static final String PERMISSION_ANALYTICS_CATEGORY = "PERMISSION";

    /**
     * The constant names are passed as strings through showDatePicker and updateDateLabel, so they
     * must match the case labels in both switch statements exactly.
     */
    private enum DateField {
        preferredDate,
        startDate,
        endDate
    }

    /**
     * Multipart image parts sent with the request; onImagesReady replaces the whole list each time
     * the picker returns.
     */
    ArrayList<MultipartBody.Part> imageParts2 = new ArrayList<>();
    TextView categoryText, subCategoryText, preferredDateText, preferredTimeText, startDateText2, endDateText2, descriptionText, seekHintText;
    EditText emailEditText;
    CheckBox termsCheckBox;
    ImageButton recordButton, playButton, deleteButton, stopButton;
    private ProgressBar progressBar;
    LinearLayout startDateLayout, endDateLayout;
    Button addRequestButton, viewAttachmentsButton;
    String imageSummary = "";
    DialogHelper.DismissListener listener;
    SeekBar seekBar;
    RecyclerView imagesRecyclerView;
    EditText unitNumberEditText, mobileEditText, commentsEditText;
    RandomStringGenerator fileHelper;
    ServiceItem request;
    MediaRecorder recorder;
    /**
     * Schedules parsed from the request; DeliverySchedule derives the selectable dates from them
     * and the time slots for each chosen date.
     */
    List<ServiceSchedule> serviceSchedules = new ArrayList<>();
    /**
     * Time slots for the date chosen in the slot popup; when empty, buildTimePopup falls back to
     * the servicesTimeSlots string array.
     */
    ArrayList<String> availableSlots = new ArrayList<>();
    /**
     * timeSlotKeys and timeSlotLabels are parallel lists: a label is the display form of the key
     * at the same index, and the slot popup reads both by the same position.
     */
    ArrayList<String> timeSlotKeys = new ArrayList<>();
    ArrayList<String> timeSlotLabels = new ArrayList<>();
    /**
     * Gates the preferred time popup; it becomes true once a date has been chosen from the slot
     * popup or the date picker has been opened.
     */
    boolean slotsReady;
    CardView addImageCard;
    ArrayList imageList = new ArrayList<>();
    MediaPlayer player;
    /**
     * audioFilePath is empty whenever no take exists; prepareAudioPart skips the audio part in
     * that case and the delete handler clears it again. unitName and unitId are filled together
     * from the unit popup.
     */
    String audioFilePath = "", preferredDate = "", unitName = "", unitId = "", startDate3 = "", endDate = "", requestCategory, requestCategoryId;
    /**
     * isPlaybackMode tells the shared stop button whether it is stopping the player or the
     * recorder.
     */
    boolean mobileValid, isPlaybackMode;
    /**
     * Handler on the thread that creates the activity, used to repeat progressUpdater once per
     * second during playback.
     */
    Handler uiHandler = new Handler();
    /**
     * Shared between showDatePicker and updateDateLabel; updateDateLabel formats whatever date was
     * last set here, so it must run only after a pick.
     */
    Calendar calendar2;
    MultipartBody.Part audioPart;
    boolean submitting;
    private CountDownTimer recordTimer;
    private int recordedSeconds = 0;
    /**
     * unitNames3 and unitIds3 are parallel lists filled by SessionManager.collectUnits; the unit
     * popup uses one index into both.
     */
    List<String> unitNames3 = new ArrayList<>();
    List<String> unitIds3 = new ArrayList<>();
    HashMap<String, Object> analyticsParams = new HashMap<>();
    /**
     * These three maps are rebuilt on each successful submit and passed with analyticsParams to
     * trackEventWithProperties.
     */
    HashMap<String, String> firstRequestTimes = new HashMap<>();
    HashMap<String, String> lastRequestTimes = new HashMap<>();
    HashMap<String, Integer> requestCounts = new HashMap<>();

    /**
     * Playback progress loop: it reposts itself every 1000 ms until the play completion listener
     * or the stop button removes it from uiHandler.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                int currentPosition = player.getCurrentPosition();
                // Position is in milliseconds and the seek bar counts whole seconds, e.g. 12500 ms
                // gives 12, shown as "0.12".
                int progressSeconds = currentPosition / 1000;

                seekBar.setProgress(progressSeconds);
                seekHintText.setText(formatElapsed(progressSeconds));
            }
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Builds the short elapsed-time label used by the seek bar hint: 15 seconds gives "0.15" and 5
     * seconds gives "0.05", the extra zero keeping two digits after the point. Recording is capped
     * at 30 seconds by startRecordingTimer.
     */
    private String formatElapsed(int seconds) {
        return seconds >= 10
                ? String.format("0.%s", seconds)
                : String.format("0.0%s", seconds);
    }

    /**
     * Opens a date picker starting on today; the chosen day is stored as a yyyy-MM-dd string in
     * the field named by fieldName, which submitRequest later extends to a full ISO timestamp.
     */
    private void showDatePicker(String fieldName) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The formatter and calendar2 use the same zone ID so the formatted string shows the same
        // day that was set on the calendar.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        calendar2 = Calendar.getInstance();
        calendar2.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        Calendar today = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set keeps the current time of day on calendar2 and changes only year, month and
                // day; monthOfYear is zero based, as Calendar expects.
                calendar2.set(year, monthOfYear, dayOfMonth);
                switch (fieldName) {
                    case "preferredDate":
                        preferredDate = dateFormatter.format(calendar2.getTime());
                        break;
                    case "startDate":
                        startDate3 = dateFormatter.format(calendar2.getTime());
                        break;
                    case "endDate":
                        endDate = dateFormatter.format(calendar2.getTime());
                        break;
                }
                // Label updates happen only after a date is chosen; cancelling the dialog leaves
                // both the stored string and the label unchanged.
                updateDateLabel(fieldName);

            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The minimum is now minus 10 seconds so that today stays selectable while earlier days
        // are disabled.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
        datePickerDialog.show();
    }

    /**
     * Drives the 30 second recording cap: the seek bar advances once a second and the recorder is
     * stopped when the countdown ends, unless the stop button cancels the timer first.
     */
    private void startRecordingTimer() {

        recordTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The cast binds to millisUntilFinished before the division, so 29000 ms left
                // gives 29 and a progress of 30 - 29 = 1 second.
                seekBar.setProgress(30 - (int) millisUntilFinished / 1000);
                String status = formatElapsed(30 - (int) millisUntilFinished / 1000);
                seekHintText.setText(status);

            }

            @Override
            public void onFinish() {

                // When the cap is reached the take is finished and the buttons switch to the
                // playback state: play and delete enabled, record and stop hidden.
                recorder.stop();
                stopButton.setEnabled(false);
                stopButton.setVisibility(View.GONE);
                recordButton.setEnabled(false);
                playButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                playButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1);

                Toast.makeText(AddRequestAndPermissionsScreen.this, "Recording Completed", Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    /**
     * Popup listing the dates from the service schedules; picking one stores its key as
     * preferredDate, shows its label, loads that date's time slots and unlocks the time popup.
     */
    private PopupWindow buildSlotPopup() {
        final PopupWindow popupWindow = new PopupWindow(AddRequestAndPermissionsScreen.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.perfrered_time_service_spinner_bg,
                timeSlotLabels
        );
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            slotsReady = true;
            // The key, not the label, is stored because submitRequest appends a time part to
            // preferredDate and normalizes it as an ISO date.
            preferredDate = timeSlotKeys.get(position);
            preferredDateText.setText(timeSlotLabels.get(position));
            availableSlots = DeliverySchedule.getTimeSlots(serviceSchedules, preferredDate);
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(screenWidth - 200);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    /**
     * Popup of time slots: those of the chosen schedule date when any exist, otherwise the fixed
     * list from resources. The array is built when the popup is built, so each opening reflects
     * the latest availableSlots.
     */
    private PopupWindow buildTimePopup() {
        String[] timeSlots = availableSlots.size() < 1
                ? getApplicationContext().getResources().getStringArray(R.array.servicesTimeSlots)
                : availableSlots.toArray(new String[0]);

        final PopupWindow popupWindow = new PopupWindow(AddRequestAndPermissionsScreen.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.perfrered_time_service_spinner_bg,
                timeSlots
        );
        ListView listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            // Only the label holds the chosen time; submitRequest and submitForm read it back from
            // preferredTimeText.
            preferredTimeText.setText(timeSlots[position]);
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(screenWidth - 200);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    /**
     * Drop-down of the user's units shown just below anchorView and 10 px to its right; a pick
     * sets unitName and unitId from the same index and shows the name in the unit field.
     */
    private void showUnitPopup(View anchorView) {
        final PopupWindow popupWindow = new PopupWindow(AddRequestAndPermissionsScreen.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_dropdown_item,
                this.unitNames3
        );
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            this.unitName = this.unitNames3.get(position);
            this.unitId = this.unitIds3.get(position);
            this.unitNumberEditText.setText(this.unitName);
            popupWindow.dismiss();
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(screenWidth - 115);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + 10, location[1] + anchorView.getHeight());
    }

    /**
     * The record-ready state: no take, record shown, stop hidden and delete dimmed.
     */
    private void showRecordReady() {
        // Clearing the path means prepareAudioPart will add no audio part and a later delete has
        // no file to remove.
        audioFilePath = "";
        stopButton.setEnabled(false);
        stopButton.setVisibility(View.GONE);
        recordButton.setEnabled(true);
        recordButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.2f);
    }

    /**
     * Starts a new take: the buttons move to the recording state first, then a new recorder is
     * built for a new file path and the 30 second timer begins once the recorder is running.
     */
    private void startRecording() {
        isPlaybackMode = false;
        recordButton.setVisibility(View.GONE);
        recordButton.setEnabled(false);
        stopButton.setVisibility(View.VISIBLE);
        stopButton.setEnabled(true);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.2f);
        // The random 5-character prefix gives each take its own file in external storage; the path
        // must be set before setupRecorder, which passes it to setOutputFile.
        audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileHelper.randomString(5) + "AudioRecording.M4A";
        setupRecorder();
        // A failed prepare or start is logged, and the buttons go back to the record-ready state.
        try {
            recorder.prepare();
            recorder.start();
            seekBar.setProgress((int) recordedSeconds);
            // The timer starts only after start succeeds, so a failed start never reaches onFinish
            // and its call to recorder.stop.
            startRecordingTimer();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            recorder.release();
            showRecordReady();
            return;
        }
        Toast.makeText(AddRequestAndPermissionsScreen.this, "Recording started", Toast.LENGTH_LONG).show();
    }

    /**
     * Formats the picked date with the request_date_format string in calendar2's zone; the result
     * is written to preferredDateText and then to the label for fieldName, and unknown names
     * return after the first write.
     */
    private void updateDateLabel(String fieldName) {
        String format = getString(R.string.request_date_format);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(calendar2.getTimeZone());
        preferredDateText.setText(sdf.format(calendar2.getTime()));

        TextView label;
        switch (fieldName) {
            case "preferredDate":
                label = preferredDateText;
                break;
            case "startDate":
                label = startDateText2;
                break;
            case "endDate":
                label = endDateText2;
                break;
            default:
                return;
        }
        label.setText(sdf.format(calendar2.getTime()));
    }

    /**
     * Binds every view and attaches all click, editor and seek bar handlers; onCreate calls it
     * before resetPlayerState and loadRequestData because both use the fields it fills.
     */
    public void initViews() {
        listener = this;
        findViewById(R.id.inbox_layout).setVisibility(View.GONE);
        seekBar = findViewById(R.id.seekBar);
        seekHintText = findViewById(R.id.seekHintText);
        categoryText = findViewById(R.id.requestCategory);
        subCategoryText = findViewById(R.id.requestSubCategory);
        descriptionText = findViewById(R.id.requestDescription);
        viewAttachmentsButton = findViewById(R.id.viewAttachments);
        recordButton = findViewById(R.id.record);
        playButton = findViewById(R.id.play);
        deleteButton = findViewById(R.id.delete);
        stopButton = findViewById(R.id.stop);
        progressBar = findViewById(R.id.progress_bar);
        unitNumberEditText = findViewById(R.id.unitNumber);
        mobileEditText = findViewById(R.id.mobile);
        EditText alternateNameEditText = findViewById(R.id.alternateNameEditText);
        EditText alternateMobileEditText = findViewById(R.id.alternateMobileEditText);
        preferredDateText = findViewById(R.id.preferred_date);
        preferredTimeText = findViewById(R.id.preferred_time);
        commentsEditText = findViewById(R.id.requestComments);
        addImageCard = findViewById(R.id.addImageView);
        emailEditText = findViewById(R.id.email);
        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
        imagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        addRequestButton = findViewById(R.id.addRequest);
        startDateLayout = findViewById(R.id.startDateView);
        endDateLayout = findViewById(R.id.endDateView);
        startDateText2 = findViewById(R.id.start_date);
        endDateText2 = findViewById(R.id.end_date);
        termsCheckBox = findViewById(R.id.termsAndConditionsCheckBox);
        TextView termsAndConditionsText = findViewById(R.id.termsAndConditionsText);
        termsAndConditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndConditionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request is read when the terms text is clicked, which is after loadRequestData
                // has set it from the Intent.
                DialogHelper.showWarningDialog(AddRequestAndPermissionsScreen.this, "", request.terms, getString(R.string.ok), null);
            }
        });
        // Initial audio state: nothing recorded yet, so play, stop and delete start disabled and
        // delete is dimmed to 0.2 alpha.
        playButton.setEnabled(false);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.2f);
        stopButton.setEnabled(false);
        unitNumberEditText.setOnClickListener(v -> showUnitPopup(unitNumberEditText));
        recordButton.setOnClickListener(v -> {
            // Without the needed permission the request is made instead, and
            // onRequestPermissionsResult starts the recording once both results are granted.
            if (PermissionHelper.hasAudioPermissions(getApplicationContext())) {
                startRecording();
            } else {
                PermissionHelper.requestAudioPermissions(AddRequestAndPermissionsScreen.this);
            }
        });
        // Plays the current take with a new MediaPlayer each time; the play button is swapped for
        // stop, and stop later releases this player.
        playButton.setOnClickListener(v -> {
            isPlaybackMode = true;
            playButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
            recordButton.setEnabled(false);
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.2f);
            deleteButton.setVisibility(View.VISIBLE);
            player = new MediaPlayer();
            try {
                player.setDataSource(audioFilePath);
                player.prepare();
                seekBar.setProgress(0);
                // Calling run directly draws the first update at once and schedules the following
                // ones every second.
                progressUpdater.run();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Toast.makeText(AddRequestAndPermissionsScreen.this, "Recording Playing", Toast.LENGTH_LONG).show();
            // On natural completion the buttons return to the post-recording state, so the take
            // can be played again or deleted, and the progress loop stops.
            player.setOnCompletionListener(mp -> {
                stopButton.setEnabled(false);
                stopButton.setVisibility(View.GONE);
                recordButton.setEnabled(false);
                recordButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1);
                uiHandler.removeCallbacks(progressUpdater);
            });
        });
        // One stop button serves both modes: isPlaybackMode chooses between stopping and releasing
        // the player or stopping the recorder. In both cases the timer is cancelled and the
        // buttons move to the state where the take can be played or deleted.
        stopButton.setOnClickListener(v -> {
            try {
                recordTimer.cancel();
                if (isPlaybackMode) {
                    player.stop();
                    player.release();
                    player = null;
                } else {
                    recorder.stop();
                }
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                playButton.setEnabled(true);
                stopButton.setEnabled(false);
                recordButton.setEnabled(false);
                recordButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1);
                uiHandler.removeCallbacks(progressUpdater);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(AddRequestAndPermissionsScreen.this, "Recording Completed", Toast.LENGTH_LONG).show();
        });
        // Removes the take file, returns the buttons to record-ready, releases any player and
        // builds a fresh recorder; startRecording builds another one with a new path before
        // recording again.
        deleteButton.setOnClickListener(v -> {
            RandomStringGenerator.deleteFile(audioFilePath);
            showRecordReady();
            playButton.setEnabled(false);
            playButton.setVisibility(View.GONE);
            if (player != null) {
                try {
                    player.stop();
                    player.release();
                    player = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setupRecorder();
        });
        addImageCard.setOnClickListener(v -> {
            if (PermissionHelper.hasStoragePermissions(AddRequestAndPermissionsScreen.this)){
                // At most 4 images are allowed, so with 1 already attached the picker is offered 3
                // more; 102 is passed as the request code for the picture dialog.
                int remainingSlots = 4 - imageList.size();
                showChangePictureDialog(AddRequestAndPermissionsScreen.this, remainingSlots, 102);
            } else {
                PermissionHelper.requestPhotoPermissions(AddRequestAndPermissionsScreen.this);
            }
        });
        preferredTimeText.setOnClickListener(v -> {
            // Time slots depend on the chosen date, so the time popup stays closed until
            // slotsReady is set.
            if (!slotsReady) return;
            buildTimePopup().showAsDropDown(v, 0, 0);
        });
        preferredDateText.setOnClickListener(v -> {
            // With no schedule dates derived, any day from today on can be picked from the
            // calendar; otherwise only the schedule dates in the slot popup can be chosen.
            if (timeSlotKeys.size() < 1) {
                showDatePicker(DateField.preferredDate.name());
                slotsReady = true;
            } else {
                buildSlotPopup().showAsDropDown(v, 0, 0);
            }
        });
        startDateLayout.setOnClickListener(v -> showDatePicker(DateField.startDate.name()));
        endDateLayout.setOnClickListener(v -> showDatePicker(DateField.endDate.name()));
        addRequestButton.setOnClickListener(v -> submitForm());
        mobileEditText.setOnEditorActionListener((v, actionId, event) -> {
            UiHelper uiHelper = new UiHelper(getApplicationContext());
            // Re-validated on every IME action; returning false lets the keyboard continue its
            // default action. submitForm validates again before sending.
            mobileValid = uiHelper.isValidPhone(mobileEditText.getText().toString());
            return false;
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags while a player exists move playback, which avoids reacting to
                // the progress values set by the timer and progressUpdater.
                if (player != null && fromUser) {
                    AddRequestAndPermissionsScreen.this.seekBar.setProgress(progress);
                    // progress is in seconds
                    seekHintText.setText(formatElapsed(progress));
                    // The bar counts seconds and seekTo takes milliseconds, so dragging to 7 seeks
                    // to 7000 ms.
                    player.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        viewAttachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackCategoryEvent(PERMISSION_ANALYTICS_CATEGORY, "View All Attachments Screen");
                Analytics.trackPlaceholder(PERMISSION_ANALYTICS_CATEGORY, "View All Attachments Screen");
                Analytics.logFirebaseEvent(getApplicationContext(), PERMISSION_ANALYTICS_CATEGORY, "View All Attachments Screen");
                // The attachments screen receives the same request object plus the category text
                // shown here.
                Intent intent = new Intent(AddRequestAndPermissionsScreen.this, ViewAttachmentsScreen.class);
                intent.putExtra("request", request);
                intent.putExtra("request_cat", categoryText.getText());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the "audio" multipart field from a recorded file. An empty path returns without
     * touching audioPart; a path whose file is missing still yields an "audio" field with an empty
     * text body and an empty file name.
     */
    public void prepareAudioPart(String fileName) {
        String description = "";
        if (fileName.isEmpty()) return;
        File file = new File(fileName);
        RequestBody requestFile;
        if (file.exists()) {

            requestFile = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    file
            );

            description = file.getName();

        } else {

            requestFile = RequestBody.create(
                    MediaType.parse("text/plain"),
                    ""
            );
            description = "";
        }

        this.audioPart = MultipartBody.Part.createFormData(
                "audio",
                description,
                requestFile
        );

    }

    /**
     * Fills the form from the Intent: units are collected first, then the request, its category
     * and id, attachments, schedule dates and saved contact details. The request type decides
     * which extra sections are visible and which checks submitForm applies.
     */
    public void loadRequestData() {
        SessionManager.collectUnits(unitNames3, unitIds3, null, false, false);
        Intent intent = getIntent();
        this.request = (ServiceItem) intent.getSerializableExtra("request");
        // Without a request in the Intent only the unit lists are loaded and every other section
        // stays in its layout default.
        if (this.request == null) return;
        this.requestCategory = intent.getStringExtra("request_cat");
        requestCategoryId = intent.getStringExtra("request_cat_id");
        this.categoryText.setText(this.requestCategory);
        this.subCategoryText.setText(this.request.title);
        this.descriptionText.setText(this.request.description);
        if (this.request.attachedDocuments.size() > 0) {
            findViewById(R.id.attachmentsView).setVisibility(View.VISIBLE);
            viewAttachmentsButton.setText(getString(R.string.request_view_attachments, this.request.attachedDocuments.size()));
        }
        try {
            this.serviceSchedules = ServiceSchedule.fromServiceScheduleDTO(this.request.serviceScheduleItems);
            // Schedule dates are derived only when more than one schedule exists; with one or
            // none, timeSlotKeys stays empty and the preferred date falls back to the date picker.
            if (this.serviceSchedules != null && this.serviceSchedules.size() > 1) {
                this.timeSlotKeys = DeliverySchedule.getAvailableDates(this.serviceSchedules);
            }
            // Each key gets a matching display label at the same index, keeping timeSlotKeys and
            // timeSlotLabels parallel for the slot popup.
            for (String date : this.timeSlotKeys) {
                this.timeSlotLabels.add(DateHelper.formatWeekdayDayMonthAlt(date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        emailEditText.setText(UserPrefs.getEmail());
        mobileEditText.setText(UserPrefs.getUserMobile());
        // "schedule" shows the preferred date and time section, "security" shows the terms and the
        // start and end dates, and any other type returns before separator3 is shown.
        if (request.type.equals("schedule")) {
            findViewById(R.id.scheduleDates).setVisibility(View.VISIBLE);
        } else if (request.type.equals("security")) {
            findViewById(R.id.termsAndConditionsView).setVisibility(View.VISIBLE);
            findViewById(R.id.startAndEndDates).setVisibility(View.VISIBLE);
        } else {
            return;
        }
        findViewById(R.id.separator3).setVisibility(View.VISIBLE);
    }

    // Reset player
    public void resetPlayerState() {
        // Puts the audio buttons in the record-ready state; a recorder is built here only when a
        // player existed, and startRecording builds its own in every case.
        stopButton.setEnabled(false);
        recordButton.setEnabled(true);
        recordButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(false);
        if (player != null) {
            player.stop();
            player.release();
            setupRecorder();
        }
    }

    /**
     * Sends the request as one multipart call; each text field becomes a text/plain part and the
     * images and optional audio are attached as built by the picker and prepareAudioPart.
     */
    public void submitRequest() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        // Rebuilt on every call, including the retry after a token refresh, so the part reflects
        // the current take.
        prepareAudioPart(audioFilePath);
        // A yyyy-MM-dd value becomes yyyy-MM-ddT00:00:00.000Z before normalizeIsoDate; an empty
        // preferredDate gives just the time suffix.
        String firstRequestPreferredDate = preferredDate + "T00:00:00.000Z";
        firstRequestPreferredDate = DateHelper.normalizeIsoDate(firstRequestPreferredDate);
        String startDate4 = startDate3 + "T00:00:00.000Z";
        startDate4 = DateHelper.normalizeIsoDate(startDate4);
        String endDate4 = endDate + "T00:00:00.000Z";
        endDate4 = DateHelper.normalizeIsoDate(endDate4);
        String firstRequestPreferredTime = preferredTimeText.getText().toString();
        // If the preferred date cannot be normalized, the date and time are both sent empty so the
        // pair is never sent half filled.
        if (firstRequestPreferredDate == null || preferredTimeText == null) {
            firstRequestPreferredDate = "";
            firstRequestPreferredTime = "";
        }
        // The start and end dates are likewise cleared together when either of them fails to
        // normalize.
        if (startDate4 == null || endDate4 == null) {
            startDate4 = "";
            endDate4 = "";
        }
        String token = UserPrefs.getAccessToken();
        RequestBody title = RequestBody.create(MediaType.parse("text/plain"), this.request.title);
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), this.request.type);
        RequestBody comments = RequestBody.create(MediaType.parse("text/plain"), commentsEditText.getText().toString());
        RequestBody category = RequestBody.create(MediaType.parse("text/plain"), this.requestCategory);
        RequestBody categoryId = RequestBody.create(MediaType.parse("text/plain"), this.requestCategoryId);
        RequestBody unit = RequestBody.create(MediaType.parse("text/plain"), this.unitName);
        RequestBody unitId = RequestBody.create(MediaType.parse("text/plain"), this.unitId);
        RequestBody preferredDate = RequestBody.create(MediaType.parse("text/plain"), firstRequestPreferredDate);
        RequestBody preferredTime = RequestBody.create(MediaType.parse("text/plain"), firstRequestPreferredTime);
        RequestBody mobile = RequestBody.create(MediaType.parse("text/plain"), mobileEditText.getText().toString());
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), emailEditText.getText().toString());
        RequestBody startDate = RequestBody.create(MediaType.parse("text/plain"), startDate4);
        RequestBody endDate = RequestBody.create(MediaType.parse("text/plain"), endDate4);
        RequestBody code = RequestBody.create(MediaType.parse("text/plain"), this.request.code);
        ApiClient
                .getRequestsAndPermissions()
                .addNewRequest(
                        token,
                        imageParts2,
                        title,
                        type,
                        comments,
                        category,
                        categoryId,
                        unit,
                        unitId,
                        preferredDate,
                        preferredTime,
                        mobile,
                        email,
                        audioPart,
                        startDate,
                        endDate,
                        code
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Analytics.logFirebaseEvent(getApplicationContext(), "Services", "Services Request failed");
                        UiHelper.clearFlag(AddRequestAndPermissionsScreen.this);
                        progressBar.setVisibility(View.GONE);
                        submitting = false;
                        // A 401 triggers a token refresh, and a successful refresh runs
                        // submitRequest again with the same form values; other errors are left to
                        // ApiErrorHandler.
                        int err = ApiErrorHandler.handelErrorCodes(e, AddRequestAndPermissionsScreen.this, false, false, false, false);
                        if (err == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    Analytics.logFirebaseEvent(getApplicationContext(), "Services", "Services Request succeeded");
                                    submitRequest();
                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onNext(ApiResponse r) {
                        progressBar.setVisibility(View.GONE);

                        // The analytics properties are read from the visible labels at the time of
                        // success, so they record what the user saw rather than the normalized
                        // strings sent.
                        analyticsParams.put("Permission Category Name", requestCategory);
                        analyticsParams.put("Permission Sub-category Name", request.title);
                        analyticsParams.put("Permission Type", request.type);
                        analyticsParams.put("Preferred Delivery Time", preferredTimeText.getText().toString());
                        analyticsParams.put("Preferred Delivery Date", preferredDateText.getText().toString());
                        analyticsParams.put("Start Date", startDateText2.getText().toString());
                        analyticsParams.put("End Date", endDateText2.getText().toString());
                        analyticsParams.put("Number Of Attachments", request.attachedDocuments.size());
                        analyticsParams.put("Notes written for permission request", commentsEditText.getText().toString());
                        firstRequestTimes.put("First Time Permission Requested", String.valueOf(new Date()));
                        lastRequestTimes.put("Last Time Permission Requested", String.valueOf(new Date()));
                        // Each successful submit reports a count of 1 together with the current
                        // time as both first and last request time; the Analytics helper receives
                        // them as separate maps.
                        requestCounts.put("Total Number of Permissions Requested", 1);
                        Analytics.trackEventWithProperties(PERMISSION_ANALYTICS_CATEGORY, "Request A Permission", analyticsParams, requestCounts, firstRequestTimes, lastRequestTimes);
                        Analytics.trackPlaceholder(PERMISSION_ANALYTICS_CATEGORY, "Request A Permission");
                        Analytics.logFirebaseEvent(getApplicationContext(), PERMISSION_ANALYTICS_CATEGORY, "Request A Permission");
                        List<AdItem> adItems = AdItem.fromPostDTO(r.adsItems);
                        // The dialog gets the listener set in initViews, which is this activity,
                        // so dismissing it calls onDismiss.
                        DialogHelper dialogHelper = new DialogHelper(listener);
                        dialogHelper.showOrderSubmitDialog(AddRequestAndPermissionsScreen.this, adItems, getString(R.string.request_confirmed_title), getString(R.string.request_confirmed_message), "service", true);
                        // The local take is removed only after the server accepted the request; on
                        // error the file stays so a retry can resend it.
                        RandomStringGenerator.deleteFile(audioFilePath);
                    }
                });
    }

    @Override
    public void onDismiss() {
        UiHelper.openMain(getApplicationContext());
    }

    @Override
    public void onImagesReady(ArrayList filePaths, ArrayList<MultipartBody.Part> imageParts, String imageDescription, String cameraFileName, String photoUrl, int requestCode) {
        AttachmentAdapter2 imagesAdapter = new AttachmentAdapter2(this, R.layout.add_image_grid_item, filePaths, imageParts, addImageCard, requestCode);
        this.imageSummary = photoUrl;
        this.imageList = filePaths;
        this.imageParts2 = imageParts;
        this.imagesRecyclerView.setAdapter(imagesAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_request_and_permissions_screen);
        setupPageHeader(getString(R.string.request_titleScreen), false);
        fileHelper = new RandomStringGenerator();
        // Order matters: the layout must be set before initViews binds views, and initViews must
        // run before resetPlayerState and loadRequestData use the fields it fills.
        initViews();
        resetPlayerState();
        loadRequestData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 5 is the audio request; result indexes follow the order in the ENABLE action below,
        // RECORD_AUDIO at 0 and WRITE_EXTERNAL_STORAGE at 1.
        if (requestCode == 5 && grantResults.length > 0) {
            boolean micPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean storagePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            // Recording starts as soon as both are granted, so a tap on record is not lost to the
            // permission prompt.
            if (micPermission && storagePermission) {
                Toast.makeText(AddRequestAndPermissionsScreen.this, "Permission Granted", Toast.LENGTH_LONG).show();
                startRecording();
            } else {
                // The snackbar's ENABLE action asks again with the same code and permissions, so a
                // later grant returns here and starts recording; Activity.requestPermissions
                // exists only from API 23, hence the version check.
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            5
                                    );
                                }
                            }
                        });
                snackbar.show();
                // LENGTH_INDEFINITE would keep the snackbar on screen, so it is dismissed by hand
                // after 5000 ms.
                new Handler().postDelayed(snackbar::dismiss, 5000);
            }
        }

        // Code 3 is the photo request; index 0 is READ_EXTERNAL_STORAGE, 1 is CAMERA and 2 is
        // WRITE_EXTERNAL_STORAGE, matching the array the ENABLE action requests.
        if (requestCode == 3 && grantResults.length > 0) {
            boolean storagePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            if (writePermission && storagePermission && cameraPermission) {
                // Once all three are granted the picture dialog opens with the same remaining
                // count and code as the add-image card.
                int remainingSlots = 4 - imageList.size();
                showChangePictureDialog(AddRequestAndPermissionsScreen.this, remainingSlots, 102);
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            3
                                    );
                                }
                            }
                        });
                snackbar.show();
                new Handler().postDelayed(snackbar::dismiss, 5000);
            }
        }
    }

    /**
     * Builds a new recorder for the current audioFilePath; MediaRecorder needs the source, then
     * the output format, then the encoder and output file set before prepare, so this order must
     * be kept.
     */
    public void setupRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audioFilePath);
        // The seek bar and hint are reset to 0, shown as "0.00", ready for the next take.
        seekBar.setProgress(0);
        seekHintText.setText(formatElapsed(0));
    }

    /**
     * Validates the form in a fixed order, unit, mobile, type-specific fields, then email, and
     * submits only when every check passes. Each failing check picks one message; checks that
     * return early show their own toast, the others fall through to the single show at the end.
     */
    public void submitForm() {
        UiHelper uiHelper = new UiHelper(getApplicationContext());
        mobileValid = uiHelper.isValidPhone(mobileEditText.getText().toString().trim());
        Toast toast;
        if (this.unitName.isEmpty()) {
            toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.missing_unit), Toast.LENGTH_SHORT);
        } else if (!mobileValid) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_valid), Toast.LENGTH_LONG);
        } else {
            if (request.type.equals("schedule")) {
                // For schedule requests a date must be stored and both the time and date labels
                // must be non-empty.
                if (preferredDate.length() < 1) {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.date_error), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (preferredTimeText.getText().length() < 1) {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.request_time_text), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (preferredDateText.getText().length() < 1) {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.request_contact_number_error), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            }
            if (request.type.equals("security")) {
                // Security requests need the terms box ticked and both start and end labels
                // filled.
                if (!termsCheckBox.isChecked()) {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.reg_termsAndConditions_check), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (startDateText2.getText().length() < 1) {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.request_selectStartDate), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (endDateText2.getText().length() < 1) {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.request_selectEndDate), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
            }
            if (new UiHelper(getApplicationContext()).isValidEmail(emailEditText.getText().toString().trim())) {
                // With no images attached, a summary longer than one character is cleared before
                // sending.
                if (imageList.size() < 1 && this.imageSummary.length() > 1) {
                    this.imageSummary = "";
                }
                submitRequest();
                return;
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(R.string.reg_email_valid), Toast.LENGTH_SHORT);
            }
        }

        toast.show();
    }
}
