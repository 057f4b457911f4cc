/*
 * Collects the details of a service order for the cart loaded by CartHelper2 and sends them as one
 * multipart request. The form holds contact fields, a date and time slot, up to four image
 * attachments, an optional voice note of at most 30 seconds, and a payment choice when card
 * payment is offered. bindViews wires the controls, and loadOrderDetails fills the contact fields,
 * date slots, payment visibility and location buttons. validateAndSubmitOrder checks the inputs
 * and calls submitServiceRequest, whose result goes to OrderSubscriber. The recorder, the player,
 * progressUpdater and recordingTimer share audioPath and the seek bar, and the buttons move
 * between the record-ready, recording, playing and recorded states.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.adapters.AttachmentAdapter2;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.CartHelper2;
import com.garnolio.main.helpers.DateHelper;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.RandomStringGenerator;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.model2.Cart;
import com.garnolio.main.model2.ServiceSchedule;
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

/**
 * Also acts as the DismissListener handed to DialogHelper, so the confirmation dialog and the
 * image picker report back to this activity through onDismiss and onImagesReady.
 */
public class AddServiceDetailsScreen extends BaseActivity implements DialogHelper.DismissListener {

    /**
     * playbackMode tells the stop button whether to stop the player or the recorder, and
     * dateSelected gates the time popup. creditCardAvailable comes from the cart and makes a
     * payment choice required.
     */
    boolean dateSelected = false, mobileValid, playbackMode, creditCardAvailable, loading;
    /**
     * An empty audioPath means there is no recording, and prepareAudioPart then adds no audio
     * part. Empty latitude and longitude mean no location is set.
     */
    String audioPath = "", latitude = "", longitude = "", unitId = "";
    /**
     * Created on the main thread, so progressUpdater runs there and can update the seek bar
     * directly.
     */
    Handler handler = new Handler();
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    RandomStringGenerator mediaFileHelper;

    Button setLocationButton, editLocationButton, placeOrderButton;
    ImageButton recordButton, playButton, stopButton, deleteButton;

    ProgressBar progressView;
    boolean locationRequested = false;
    CardView addImageCard;
    RecyclerView imagesRecycler;
    EditText serviceDetailsInput, mobileInput, emailInput, alternateMobileInput, alternateNameInput;
    TextView unitNumberView, preferredDateView, preferredTimeView, seekHintView;
    RadioGroup paymentGroup;
    SeekBar seekBar;
    int seekProgress = 0;
    Cart orderDetails;
    MultipartBody.Part audioPart;
    DialogHelper.DismissListener imageListener;

    /**
     * The size of this list sets how many more images may be picked: 4 minus the current count.
     */
    ArrayList selectedImages2 = new ArrayList();
    /**
     * Sent as the image parts of the request. Both lists are replaced as a whole in onImagesReady.
     */
    ArrayList<MultipartBody.Part> imageParts3 = new ArrayList<>();
    String imageUploadKey = "";
    /**
     * These maps are filled by OrderSubscriber only after a successful order, for analytics.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();
    HashMap<String, String> firstOrderedMap = new HashMap<>();
    HashMap<String, String> lastOrderedMap = new HashMap<>();
    HashMap<String, Integer> orderCountMap = new HashMap<>();

    List<ServiceSchedule> scheduleItems = new ArrayList<>();
    ArrayList<String> availableTimes = new ArrayList<>();
    /**
     * dateSlotIds and dateLabels are parallel lists: the label at index i shows the slot at index
     * i, and the date popup relies on this.
     */
    ArrayList<String> dateSlotIds = new ArrayList<>();
    ArrayList<String> dateLabels = new ArrayList<>();
    /**
     * Either a slot id from the date popup or a "yyyy-MM-dd" string from the date picker. It stays
     * empty until a date is chosen, which validation rejects.
     */
    String selectedDate = "";
    Calendar selectedCalendar; // Holds the date chosen in the date picker
    /**
     * The 30-second limit for one recording. It is started in startRecording and cancelled by the
     * stop button.
     */
    private CountDownTimer recordingTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details_screen);
        mediaFileHelper = new RandomStringGenerator();
        setupPageHeader(getString(R.string.service_order_screenTitle), false);
        // bindViews must run first, because resetPlayer and loadOrderDetails both write to the
        // views it finds.
        bindViews();
        // On a fresh start mediaPlayer is still null, so this only sets the initial button states.
        resetPlayer();
        loadOrderDetails();
    }

    public void bindViews() {
        // OrderSubscriber passes this listener to the confirmation dialog, so dismissing it
        // reaches onDismiss here.
        imageListener = this;

        FrameLayout inboxLayout = findViewById(R.id.inbox_layout);
        inboxLayout.setVisibility(View.GONE);

        seekBar = findViewById(R.id.seekBar);
        seekHintView = findViewById(R.id.seekHintText);
        recordButton = findViewById(R.id.record);
        playButton = findViewById(R.id.play);
        deleteButton = findViewById(R.id.delete);
        stopButton = findViewById(R.id.stop);
        progressView = findViewById(R.id.progress_bar);
        setLocationButton = findViewById(R.id.setLocation);
        editLocationButton = findViewById(R.id.editLocation);
        unitNumberView = findViewById(R.id.unitNumber);
        mobileInput = findViewById(R.id.mobile);
        alternateNameInput = findViewById(R.id.alternateNameEditText);
        alternateMobileInput = findViewById(R.id.alternateMobileEditText);
        preferredDateView = findViewById(R.id.preferred_date);
        preferredTimeView = findViewById(R.id.preferred_time);
        serviceDetailsInput = findViewById(R.id.serviceDetails);
        addImageCard = findViewById(R.id.addImageView);
        emailInput = findViewById(R.id.email);
        imagesRecycler = findViewById(R.id.imagesRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecycler.setLayoutManager(linearLayoutManager);
        paymentGroup = findViewById(R.id.payment_radioGroup);
        placeOrderButton = findViewById(R.id.placeOrder);
        // Initial state: only record can be used. Delete is dimmed to 0.2 alpha to look disabled.
        playButton.setEnabled(false);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.2f);
        stopButton.setEnabled(false);

        // Records only when audio permission is held. Otherwise it asks, and the user has to tap
        // record again once the permission is granted.
        recordButton.setOnClickListener(v -> {
            if (PermissionHelper.hasAudioPermissions(getApplicationContext())) {
                startRecording();
            } else {
                PermissionHelper.requestAudioPermissions(this);
            }
        });

        // Builds a new MediaPlayer on each press from the file at audioPath. progressUpdater is
        // started before start() so the seek bar follows the audio once per second. If the file
        // can't be read, the exception is logged and the toast still shows.
        playButton.setOnClickListener(v -> {
            playbackMode = true;
            playButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setEnabled(true);
            recordButton.setEnabled(false);
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.2f);
            deleteButton.setVisibility(View.VISIBLE);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                seekBar.setProgress(0);
                progressUpdater.run();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Toast.makeText(this, "Recording Playing", Toast.LENGTH_LONG).show();

            // When playback ends, the controls return to the recorded state (play and delete
            // usable, record hidden) and the per-second progress loop is stopped.
            mediaPlayer.setOnCompletionListener(mp -> {
                stopButton.setEnabled(false);
                stopButton.setVisibility(View.GONE);
                recordButton.setEnabled(false);
                recordButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1f);
                handler.removeCallbacks(progressUpdater);
            });
        });

        // Cancels the countdown first, then stops either the player (which is released and nulled
        // so a new one is made on the next play) or the recorder. Any exception is logged and
        // skips the button changes, but the toast still shows.
        stopButton.setOnClickListener(v -> {
            try {
                recordingTimer.cancel();
                if (playbackMode) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } else {
                    mediaRecorder.stop();
                }
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                playButton.setEnabled(true);
                stopButton.setEnabled(false);
                recordButton.setEnabled(false);
                recordButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1f);
                handler.removeCallbacks(progressUpdater);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(this, "Recording Completed", Toast.LENGTH_LONG).show();
        });

        // Deletes the recorded file, and showRecordReady clears audioPath. Any player is released
        // before a new recorder is set up. startRecording builds a fresh path and recorder again
        // before the next take.
        deleteButton.setOnClickListener(view -> {
            RandomStringGenerator.deleteFile(audioPath);
            showRecordReady();
            playButton.setEnabled(false);
            playButton.setVisibility(View.GONE);
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prepareRecorder();
        });

        addImageCard.setOnClickListener(view -> {
            if (PermissionHelper.hasStoragePermissions(this)) {
                // The picker's limit is the number of free slots: with one image already attached
                // it is 4 - 1 = 3. 102 is passed as the request code.
                showChangePictureDialog(this, 4 - selectedImages2.size(), 102);
            } else {
                PermissionHelper.requestPhotoPermissions(this);
            }
        });

        preferredTimeView.setOnClickListener(v -> {
            UiHelper.hideKeyboard(this);
            // Without a chosen date the tap only hides the keyboard.
            if (!dateSelected) return;
            PopupWindow popupWindow = showTimePopup();
            popupWindow.showAsDropDown(v, 0, 0);
        });

        preferredDateView.setOnClickListener(v -> {
            UiHelper.hideKeyboard(this);
            // With no schedule-based date slots, the free date picker is used instead, and
            // dateSelected is set as soon as it opens. The time popup then falls back to the
            // resource list, because availableTimes stays empty.
            if (dateSlotIds.size() < 1) {
                showDatePicker();
                dateSelected = true;
            } else {
                PopupWindow popupWindow = showDatePopup();
                popupWindow.showAsDropDown(v, 0, 0);
            }
        });

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmitOrder();
            }
        });

        // Returning false lets the keyboard's default editor action still run after mobileValid is
        // updated.
        mobileInput.setOnEditorActionListener((v, actionId, event) -> {
            UiHelper uiHelper = new UiHelper(getApplicationContext());
            mobileValid = uiHelper.isValidPhone(mobileInput.getText().toString());
            return false;
        });

        setLocationButton.setOnClickListener(v -> openLocationPicker());
        editLocationButton.setOnClickListener(v -> openLocationPicker());

        // Only drags by the user move playback, and only while a player exists. Progress is in
        // seconds and seekTo takes milliseconds, so a drag to 12 seeks to 12000 ms.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    seekBar.setProgress(progress);
                    seekHintView.setText(formatSeconds(progress));
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    
    /**
     * Checks run in a fixed order: the payment choice when a card is offered (otherwise the mobile
     * number), then the time text, the date text, selectedDate and finally the email. Each later
     * check runs only while proceed is still true, so only the first failure's toast is shown.
     * paymentType is 1 when the card button is checked and 0 otherwise.
     */
    public void validateAndSubmitOrder(){
        boolean proceed = true;
        int paymentType = 0;
        Toast toast = null;
        if (creditCardAvailable && paymentGroup.getCheckedRadioButtonId() == -1) {
            proceed = false;
            toast = Toast.makeText(getApplicationContext(), getString(R.string.request_method_of_payment_error), Toast.LENGTH_SHORT);
        } else {
            if(paymentGroup.getCheckedRadioButtonId() == R.id.card_radiobutton){
                paymentType = 1;
            }
            UiHelper uiHelper = new UiHelper(getApplicationContext());
            String mobileText = mobileInput.getText().toString().trim();
            mobileValid = uiHelper.isValidPhone(mobileText);
            if (!mobileValid) {
                proceed = false;
                toast = Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_valid), Toast.LENGTH_LONG);
            }
        }

        if (proceed && preferredTimeView.getText().length() < 1) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.request_time_text), Toast.LENGTH_SHORT);
            proceed = false;
        }
        if (proceed && preferredDateView.getText().length() < 1) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.request_contact_number_error), Toast.LENGTH_SHORT);
            proceed = false;
        }
        if (proceed && selectedDate.length() < 1) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.date_error), Toast.LENGTH_SHORT);
            proceed = false;
        }
        if (proceed) {
            UiHelper uiHelper = new UiHelper(getApplicationContext());
            String emailText = emailInput.getText().toString().trim();
            if (uiHelper.isValidEmail(emailText)) {
                // When no images remain, the upload key from an earlier selection is cleared
                // before the request is built.
                if (selectedImages2.size() < 1 && imageUploadKey.length() > 1) {
                    imageUploadKey = "";
                }
                submitServiceRequest(paymentType);
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(R.string.reg_email_valid), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            // toast is always set on this path, because every branch that clears proceed assigns
            // it.
            toast.show();
        }
    }


    @Override
    public void onImagesReady(ArrayList list, ArrayList<MultipartBody.Part> parts, String type, String extra, String imageKey, int max) {
        AttachmentAdapter2 adapter = new AttachmentAdapter2(AddServiceDetailsScreen.this, R.layout.add_image_grid_item, list, parts, addImageCard, max);
        imageUploadKey = imageKey;
        selectedImages2 =list;
        imageParts3 = parts;
        imagesRecycler.setAdapter(adapter);
    }

    @Override
    public void onDismiss() {
        // Runs when the confirmation dialog shown after a successful order is dismissed, and takes
        // the user back to the main screen.
        UiHelper.openMain(getApplicationContext());
    }

    // Resets the recording controls and releases any active player
    public void resetPlayer() {
        stopButton.setEnabled(false);
        recordButton.setEnabled(true);
        recordButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(false);

        // With a live player present, it is stopped and released and a new recorder is prepared.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            prepareRecorder();
        }
    }

    /**
     * Only configures a new recorder: prepare() and start() are left to startRecording. The output
     * file is read from audioPath at call time, so the path must be set first. The seek bar and
     * hint are reset to zero, shown as "0.00".
     */
    public void prepareRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioPath);
        seekBar.setProgress(0);
        seekHintView.setText(formatSeconds(0));
    }

    // Submits the service request
    public void submitServiceRequest(int paymentType) {
        progressView.setVisibility(View.VISIBLE);
        progressView.bringToFront();

        // With an empty audioPath, audioPart keeps whatever value it already had.
        prepareAudioPart(audioPath);
        // selectedDate in "yyyy-MM-dd" form gets a midnight UTC suffix
        // ("yyyy-MM-ddT00:00:00.000Z") before DateHelper normalizes it.
        String date = DateHelper.normalizeIsoDate(selectedDate + "T00:00:00.000Z");
        final String cartItemsJson = CartHelper2.serializeCartItems(orderDetails.getItems());

        // Every form value is sent as a text/plain part, in the order the API method declares
        // them. paymentType goes as "0" or "1". The call runs on the io scheduler and the result
        // is delivered on the main thread to OrderSubscriber, which calls this method again after
        // a token refresh on a 401.
        ApiClient.getServices().addNewService(
                UserPrefs.getAccessToken(),
                imageParts3,
                RequestBody.create(MediaType.parse("text/plain"), getString(R.string.request_new)),
                RequestBody.create(MediaType.parse("text/plain"), serviceDetailsInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), orderDetails.getCategoryName()),
                RequestBody.create(MediaType.parse("text/plain"), orderDetails.getCategoryId()),
                RequestBody.create(MediaType.parse("text/plain"), orderDetails.getUnitName()),
                RequestBody.create(MediaType.parse("text/plain"), orderDetails.getUnitId()),
                RequestBody.create(MediaType.parse("text/plain"), date),
                RequestBody.create(MediaType.parse("text/plain"), preferredTimeView.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), mobileInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), emailInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), cartItemsJson),
                RequestBody.create(MediaType.parse("text/plain"), alternateMobileInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), alternateNameInput.getText().toString()),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(paymentType)),
                RequestBody.create(MediaType.parse("text/plain"), orderDetails.getVendorId()),
                RequestBody.create(MediaType.parse("text/plain"), orderDetails.getVendorName()),
                audioPart)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new OrderSubscriber(this, paymentType));
    }

    public void prepareAudioPart(String audioPath) {
        // No recording, so no audio part is built.
        if (audioPath.isEmpty()) {
            return;
        }
        String mediaFileName = "";
        RequestBody requestFile;
        File mediaFile = new File(audioPath);
        // If the file no longer exists, an empty text part with an empty file name is still sent
        // under the "audio" field.
        if (mediaFile.exists()) {
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mediaFile);
            mediaFileName = mediaFile.getName();
        } else {
            requestFile = RequestBody.create(MediaType.parse("text/plain"), "");
        }
        audioPart = MultipartBody.Part.createFormData("audio", mediaFileName, requestFile);
    }

    /**
     * Fills the form from stored user data and the saved cart. It must run after bindViews,
     * because it writes to the views and to paymentGroup.
     */
    public void loadOrderDetails() {
        emailInput.setText(UserPrefs.getEmail());
        mobileInput.setText(UserPrefs.getUserMobile());

        orderDetails = CartHelper2.loadCart();
        unitNumberView.setText(orderDetails.getUnitName());
        scheduleItems = orderDetails.getServiceScheduleItems();
        try {
            // Date slots are computed only when the cart holds more than one schedule item.
            // Otherwise dateSlotIds stays empty and the date field opens the free date picker.
            if (scheduleItems != null && scheduleItems.size() > 1) {
                dateSlotIds = DeliverySchedule.getAvailableDates(scheduleItems);
            }

            // Builds one label per slot in the same order, which keeps the two lists aligned by
            // index.
            for (String slot : dateSlotIds) {
                dateLabels.add(DateHelper.formatWeekdayDayMonthAlt(slot));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        creditCardAvailable = orderDetails.isCreditCardAvaliable();
        final View payMethodView = findViewById(R.id.paymentMethodsText);
        payMethodView.setVisibility(creditCardAvailable?View.VISIBLE:View.GONE);
        paymentGroup.setVisibility(creditCardAvailable?View.VISIBLE:View.GONE);
        // A location counts as set only when both coordinates are present and non-empty. That
        // choice decides which of the two location buttons is shown.
        if (orderDetails.getLongitude() != null && orderDetails.getLatitude() != null
                && !orderDetails.getLongitude().isEmpty() && !orderDetails.getLatitude().isEmpty()) {
            updateLocationButtons(true);
            latitude = orderDetails.getLatitude();
            longitude = orderDetails.getLongitude();
        } else {
            latitude = "";
            longitude = "";
            updateLocationButtons(false);
        }
    }

    /**
     * Reads the player position in milliseconds and shows it as whole seconds: 4500 ms gives 4. It
     * reposts itself every 1000 ms, even when the player is null, until removeCallbacks is called
     * on the handler.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int audioProgress = mediaPlayer.getCurrentPosition() / 1000;
                seekBar.setProgress(audioProgress);
                seekHintView.setText(formatSeconds(audioProgress));
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void startCountdown() {
        // Limits a recording to 30 seconds, ticking once a second.
        recordingTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before the division, so 27400 ms left
                // gives 30 - 27 = 3 seconds elapsed.
                int followProgress = 30 - (int) millisUntilFinished / 1000;
                seekBar.setProgress(followProgress);
                seekHintView.setText(formatSeconds(followProgress));
            }

            @Override
            public void onFinish() {
                // When the 30 seconds run out, the recorder is stopped automatically and the
                // controls switch to the recorded state, as the stop button would.
                mediaRecorder.stop();
                stopButton.setEnabled(false);
                stopButton.setVisibility(View.GONE);
                recordButton.setEnabled(false);
                playButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                playButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1f);
                Toast.makeText(AddServiceDetailsScreen.this, "Recording Completed", Toast.LENGTH_LONG).show();
            }
        }.start();
    }

    /**
     * The record-ready state: no take, record shown, stop hidden and delete dimmed.
     */
    private void showRecordReady() {
        // Clearing the path also keeps prepareAudioPart from adding audio to the next request.
        audioPath = "";
        stopButton.setEnabled(false);
        stopButton.setVisibility(View.GONE);
        recordButton.setEnabled(true);
        recordButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.2f);
    }

    private void startRecording() {
        // Marks this take as recording, so the stop button stops the recorder and not the player.
        playbackMode = false;
        recordButton.setVisibility(View.GONE);
        recordButton.setEnabled(false);
        stopButton.setVisibility(View.VISIBLE);
        stopButton.setEnabled(true);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        deleteButton.setAlpha(0.2f);
        // Each take gets a new file in the external storage root: five random characters followed
        // by "AudioRecording.M4A".
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mediaFileHelper.randomString(5) + "AudioRecording.M4A";
        // The recorder is rebuilt after the new path is set, because prepareRecorder reads
        // audioPath for the output file.
        prepareRecorder();
        // A failed prepare or start is logged, and the buttons go back to the record-ready state.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            seekBar.setProgress(seekProgress);
            startCountdown();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            showRecordReady();
            return;
        }
        Toast.makeText(this, "Recording started", Toast.LENGTH_LONG).show();
    }

    /**
     * Lists the times for the chosen date. While availableTimes is empty it uses the fixed
     * servicesTimeSlots resource instead. The tapped string becomes the time text that is
     * validated and sent.
     */
    private PopupWindow showTimePopup() {
        PopupWindow popupWindow = new PopupWindow(this);
        int slots;
        String[] timeSlots;
        ArrayAdapter<String> arrayAdapter;
        if (availableTimes.size() < 1) {
            slots = R.array.servicesTimeSlots;
            timeSlots = getApplicationContext().getResources().getStringArray(slots);
            arrayAdapter = new ArrayAdapter(this, R.layout.perfrered_time_service_spinner_bg, timeSlots);

        } else {
            timeSlots = availableTimes.toArray(new String[0]);
            arrayAdapter = new ArrayAdapter(this, R.layout.perfrered_time_service_spinner_bg, timeSlots);
        }
        ListView listViewSort = new ListView(this);
        listViewSort.setDividerHeight(0);  // Removes the divider line between items
        listViewSort.setAdapter(arrayAdapter);
        listViewSort.setOnItemClickListener((parent, view, position, id) -> {
                    popupWindow.dismiss();
                    preferredTimeView.setText(timeSlots[position]);
                }
        );
        popupWindow.setFocusable(true);
        // The popup width is screenWidth minus 200 px, and the height wraps the list.
        popupWindow.setWidth(screenWidth - 200);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewSort);
        return popupWindow;
    }

    /**
     * Lists dateLabels. A tapped position indexes dateSlotIds as well, so the slot id is stored in
     * selectedDate while the label is shown. The time slots for that date are loaded into
     * availableTimes for the time popup.
     */
    private PopupWindow showDatePopup() {
        PopupWindow popupWindow = new PopupWindow(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.perfrered_time_service_spinner_bg, dateLabels);
        ListView listViewSort = new ListView(this);
        listViewSort.setDividerHeight(0);  // Removes the divider line between items
        listViewSort.setAdapter(arrayAdapter);
        listViewSort.setOnItemClickListener((parent, view, position, id) -> {
                    popupWindow.dismiss();
                    dateSelected = true;
                    selectedDate = dateSlotIds.get(position);
                    preferredDateView.setText(dateLabels.get(position));
                    availableTimes = DeliverySchedule.getTimeSlots(scheduleItems, selectedDate);
                }
        );
        popupWindow.setFocusable(true);
        popupWindow.setWidth(screenWidth - 200);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewSort);
        return popupWindow;
    }

    /**
     * Shows seconds after a "0." prefix padded to two digits: 7 gives "0.07" and 25 gives "0.25".
     */
    private String formatSeconds(int seconds) {
        return seconds >= 10 ? String.format("0.%s", seconds) : String.format("0.0%s", seconds);
    }

    private void updateLocationButtons(boolean locationSet) {
        if (locationSet) {
            setLocationButton.setVisibility(View.GONE);
            editLocationButton.setVisibility(View.VISIBLE);
        } else {
            setLocationButton.setVisibility(View.VISIBLE);
            editLocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set before the intent is started, so repeated taps on the set or edit button do
     * not open the location screen twice.
     */
    private void openLocationPicker() {
        if (locationRequested) return;
        locationRequested = true;
        Intent locationIntent = new Intent(this, AddUnitLocationActivity.class);
        // Coordinates are passed only when both are set, and edit_location tells the location
        // screen which mode to use.
        boolean locationSet = !longitude.isEmpty() && !latitude.isEmpty();
        if (locationSet) {
            locationIntent.putExtra("latitude", latitude);
            locationIntent.putExtra("longitude", longitude);
        }
        locationIntent.putExtra("edit_location", locationSet);
        locationIntent.putExtra("unit_id", unitId);
        startActivity(locationIntent);
    }

    /**
     * Opens a picker that starts on today. The chosen date is stored in selectedDate in
     * "yyyy-MM-dd" form and shown through updateDateLabel.
     */
    private void showDatePicker() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        // Getting today's date from calendar instance
        Calendar currentCalendar = Calendar.getInstance();
        int year = currentCalendar.get(Calendar.YEAR);
        int month = currentCalendar.get(Calendar.MONTH);
        int date = currentCalendar.get(Calendar.DATE);
        // The selected date is stored and shown in the date field
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                selectedCalendar.set(year, month, day);
                selectedDate = dateFormat.format(selectedCalendar.getTime());
                updateDateLabel();
            }
        }, year, month, date);
        // The minimum is now minus 10 seconds, so today stays selectable while earlier days are
        // blocked.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
        datePickerDialog.show();
    }

    private void updateDateLabel() {
        // The display pattern comes from a string resource and is formatted in the calendar's own
        // time zone, so the label matches the stored date.
        String myFormat = getString(R.string.request_date_format);
        SimpleDateFormat displayFormat = new SimpleDateFormat(myFormat, Locale.US);
        displayFormat.setTimeZone(selectedCalendar.getTimeZone());
        preferredDateView.setText(displayFormat.format(selectedCalendar.getTime()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean audioAccepted, readAccepted = false;
        if (requestCode == 5 && grantResults.length > 0) {
            audioAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            // A granted audio request only shows a toast, so the user taps record again to start.
            if (audioAccepted && readAccepted) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                                }
                            }
                        });
                snackbar.show();
                new Handler().postDelayed(snackbar::dismiss, 5000);
            }
        }

        if (requestCode == 3 && grantResults.length > 0) {

            boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writeAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            // With camera and both storage permissions granted, the image picker opens at once
            // with the remaining slot count.
            if (cameraAccepted && readAccepted && writeAccepted) {
                showChangePictureDialog(this, 4 - selectedImages2.size(), 102);
            } else {


                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                }
                            }
                        });
                snackbar.show();
                new Handler().postDelayed(snackbar::dismiss, 5000);


            }
        }
    }
}
