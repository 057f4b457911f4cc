/*
 * Collects an issue report (description, images, unit, an area or the device location, and a
 * public or private type) and posts it as a multipart request. onCreate lays out the screen and
 * calls initViews, which wires the listeners, fills the unit spinner when logged in and starts
 * loadIssueAreas. A successful area reply fills the area spinner and enables submit. Checking
 * current location runs requestLocationUpdates, which may detour through the GPS settings dialog
 * (retried in onResume) or a permission request before fixes reach onLocationChanged. Submit
 * validates the fields and calls submitIssue, whose reply goes to SubmitIssueSubscriber, which can
 * resubmit through ReauthSubscriber after a 401.
 */
package com.garnolio.main.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.adapters.BitmapAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.IssueRequest;
import com.garnolio.main.network.SocialRepository;
import com.garnolio.main.model.AreasResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * The activity registers itself as the LocationListener, so this same instance receives fixes
 * until onDestroy removes it.
 */
public class CreateIssue extends BaseActivity implements LocationListener {

    LinearLayout attachLayout;
    EditText descriptionEdit;
    /**
     * Set when a request starts and cleared only in SubmitIssueSubscriber.onError, so a second tap
     * cannot send a duplicate while one is in flight.
     */
    boolean submitting;
    /**
     * Read from the "issue_category" intent extra and also sent as the title.
     */
    String category;
    Spinner unitSpinner;
    Button submitButton;
    GridView imageGrid;
    RelativeLayout issueTypeView;
    ImageButton backButton;
    CheckBox typeCheckBox;
    CheckBox currentLocationCheckBox;
    boolean useCurrentLocation;
    /**
     * Toggled between "private" and "public" only by taps on typeCheckBox.
     */
    String issueType = "private";
    String title = "";
    String description = "";
    /**
     * Filled by the unit spinner listener; an empty unitName blocks submission with the
     * create_error2 toast.
     */
    String unitName = "", unitId = "";
    Spinner locationSpinner;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    /**
     * Parallel lists indexed by spinner position, so both must stay the same length and order.
     */
    ArrayList<String> unitNames = new ArrayList<>();
    ArrayList<String> unitIds = new ArrayList<>();
    /**
     * Parallel to areaIds and appended together in loadIssueAreas, which keeps positions aligned
     * for the area spinner.
     */
    ArrayList<String> areaNames = new ArrayList<>();
    ArrayList<String> areaIds = new ArrayList<>();
    /**
     * Last file path reported by onImagesReady; a non-empty value counts as content in place of a
     * description.
     */
    String imagePath = "";

    LocationManager locationManager;
    /**
     * location holds the chosen area name and mapsUrl is built from a location fix. Submit needs
     * the one that matches the current location choice to be non-empty.
     */
    String location = "";
    String mapsUrl = "";
    /**
     * Stay 0.0 until the first fix, and submitIssue sends them whether or not current location is
     * chosen.
     */
    double longitude = 0.0;
    double latitude = 0.0;
    String selectedLocationId;
    /**
     * Set when the user is sent to the location settings screen, so onResume knows to retry once
     * on return.
     */
    boolean awaitingGpsSettings;
    /**
     * Replaced wholesale by onImagesReady; its size decides how many more images the picker may
     * add.
     */
    ArrayList selectedImages = new ArrayList();
    /**
     * The multipart image parts passed unchanged to the create call.
     */
    ArrayList<MultipartBody.Part> imageParts = new ArrayList<>();
    /**
     * Filled and sent by SubmitIssueSubscriber.onNext after a successful submit.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();


    /**
     * Dismisses whichever dialog the field holds at the time, which after showGpsProgressDialog is
     * the GPS wait dialog.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    private void initViews() {
        imageGrid = findViewById(R.id.selectedImagesGridView);
        issueTypeView = findViewById(R.id.issue_type_view);

        // When bit 14 of the community settings is set, the type row is hidden and the checkbox
        // below starts checked.
        if (BitFlags.isBit14Set(UserPrefs.getCommSettings())) {
            issueTypeView.setVisibility(View.GONE);
        }

        TextView selectImage = findViewById(R.id.add_image);
        progressDialog = new ProgressDialog(this);
        category = getIntent().getStringExtra("issue_category");

        locationSpinner = findViewById(R.id.location);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        backButton = (ImageButton) findViewById(R.id.back);

        submitButton = (Button) findViewById(R.id.actionButton);

        LinearLayout content = (LinearLayout) findViewById(R.id.content);

        submitButton.setEnabled(false);
        attachLayout = (LinearLayout) findViewById(R.id.attach);

        descriptionEdit = (EditText) findViewById(R.id.description);

        typeCheckBox = (CheckBox) findViewById(R.id.type_checkbox);
        currentLocationCheckBox = (CheckBox) findViewById(R.id.current_location);
        currentLocationCheckBox.setChecked(false);

        // setChecked does not fire the click listener, so issueType keeps "private" until the user
        // actually taps the box.
        typeCheckBox.setChecked(BitFlags.isBit14Set(UserPrefs.getCommSettings()));
        unitSpinner = (Spinner) findViewById(R.id.unit_spinner);
        // Unit names and ids are loaded only for a logged-in user; otherwise the spinner stays
        // empty and unitName stays "".
        if (getCommunityApp().isLoggedIn()) {
            SessionManager.populateUnitSpinner(this, unitSpinner, unitNames, unitIds);
        }

        if (!getCommunityApp().isLoggedIn()) {
            attachLayout.setEnabled(false);
            submitButton.setEnabled(false);
        }

        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionHelper.hasStoragePermissions(CreateIssue.this)) {
                    // Passes four minus the images already chosen, e.g. with one image selected it
                    // passes 3; 102 is passed through unchanged.
                    showChangePictureDialog(CreateIssue.this, 4 - selectedImages.size(), 102);
                } else {
                    PermissionHelper.requestPhotoPermissions(CreateIssue.this);
                }
            }
        });


        // A visible progress bar marks a submit in progress, so the back arrow and onBackPressed
        // are ignored until it hides.
        backButton.setOnClickListener(v -> {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            UiHelper.openMain(getApplicationContext());
        });

        submitButton.setOnClickListener(v -> {
            // Clears a leftover path once every image has been removed from the grid, so it no
            // longer counts as content.
            if (selectedImages.size() < 1 && imagePath.length() > 1) {
                imagePath = "";
            }
            description = descriptionEdit.getText().toString();
            title = category;

            // This toast does not stop the handler; the branch below still checks the unit and
            // content on its own.
            if (description.length() < 1 && imagePath.isEmpty()) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.create_error), Toast.LENGTH_SHORT).show();
            }
            if (unitName.length() < 1) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.create_error2), Toast.LENGTH_SHORT).show();
            } else if ((description.length() > 1 || !imagePath.isEmpty()) && !submitting && getCommunityApp().isLoggedIn()) {
                // Needs the area name, or a maps URL from a location fix when current location is on.
                if (useCurrentLocation ? mapsUrl.length() < 1 : location.length() < 1) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.loc_error), Toast.LENGTH_SHORT).show();
                } else {
                    // The flag, progress bar and submitting are undone by SubmitIssueSubscriber on
                    // failure; on success the page is replaced.
                    UiHelper.applyFlag(this);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.bringToFront();
                    submitting = true;


                    // submitIssue reads only the location and location flag from this object and
                    // takes the other fields from the activity, so those fields must still match
                    // when ReauthSubscriber resubmits it.
                    IssueRequest data = new IssueRequest(title, description, category, issueType, unitName);

                    data.setTitle(title);
                    data.setDescription(description);
                    data.setCategory(category);
                    data.setType(issueType);
                    data.setUnit_name(unitName);
                    data.setUnit_id(unitId);

                    // With current location, the maps URL and coordinates are sent with flag
                    // "true"; otherwise the chosen area name is sent with flag "false".
                    if (useCurrentLocation) {
                        data.setLocation_flag("true");
                        data.setLocation(mapsUrl);
                        data.setLatitude(latitude);
                        data.setLongitude(longitude);
                    } else {
                        data.setLocation_flag("false");
                        data.setLocation(location);
                    }

                    submitIssue(data);
                }

            }
        });

        typeCheckBox.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                issueType = "public";
                typeCheckBox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lyve_black));
            } else {
                issueType = "private";
                typeCheckBox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.post_description_textColor));
            }
        });

        currentLocationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                // Turning the box on hides the area spinner and starts the location flow; turning
                // it off shows the spinner again but keeps any coordinates already received.
                if (checked) {
                    useCurrentLocation = true;
                    locationSpinner.setVisibility(View.GONE);
                    requestLocationUpdates();
                } else {
                    useCurrentLocation = false;
                    locationSpinner.setVisibility(View.VISIBLE);
                }
            }
        });

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Assumes unitNames and unitIds were filled in the same order by
                // SessionManager.populateUnitSpinner.
                unitName = unitNames.get(position);
                unitId = unitIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Positions match the adapter built from areaNames in loadIssueAreas, and areaIds
                // shares those positions.
                location = areaNames.get(position);
                selectedLocationId = areaIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Runs last so the listeners are in place before the spinner adapter arrives.
        loadIssueAreas();
    }

    private void showGpsProgressDialog() {

        // Replaces the dialog created in initViews, so a later dismissProgressDialog closes this
        // non-cancelable wait dialog.
        progressDialog = ProgressDialog.show(this, getString(R.string.gps_progress_msg_title), getString(R.string.gps_progress_msg_body), true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showGpsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.gps_error))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Opens the system location settings; the retry happens in onResume when the
                    // user comes back.
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        awaitingGpsSettings = true;
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            // Declining reverts the form to area selection, matching an unchecked current-location
            // box.
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                locationSpinner.setVisibility(View.VISIBLE);
                currentLocationCheckBox.setChecked(false);
                useCurrentLocation = false;
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every text field is wrapped as a text/plain part, with the coordinates sent as their decimal
     * strings, e.g. 0.0 when no fix arrived. Work runs on the io scheduler and results are
     * observed on the main thread, where SubmitIssueSubscriber touches views.
     */
    void submitIssue(IssueRequest reserve) {
        ApiClient.getIssue().create(
                UserPrefs.getAccessToken(),
                imageParts,
                RequestBody.create(MediaType.parse("text/plain"), title),
                RequestBody.create(MediaType.parse("text/plain"), description),
                RequestBody.create(MediaType.parse("text/plain"), category),
                RequestBody.create(MediaType.parse("text/plain"), issueType),
                RequestBody.create(MediaType.parse("text/plain"), unitName),
                RequestBody.create(MediaType.parse("text/plain"), unitId),
                RequestBody.create(MediaType.parse("text/plain"), reserve.getLocation()),
                RequestBody.create(MediaType.parse("text/plain"), reserve.getLocation_flag()),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(longitude)),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(latitude))
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SubmitIssueSubscriber(this, reserve));
    }

    /**
     * Errors are ignored here, so if the call fails or the message is not "success", the submit
     * button stays disabled.
     */
    private void loadIssueAreas() {
        SocialRepository.setUserProperties(new Subscriber<AreasResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(AreasResponse response) {
                if (response.message.equals("success")) {
                    for (int i = 0; i < response.areas.size(); i++) {
                        areaNames.add(response.areas.get(i).title);
                        areaIds.add(response.areas.get(i).id);
                    }

                    // With no areas the adapter is not set, yet submit is still enabled; a submit
                    // without current location then fails the location check because location
                    // stays "".
                    if (areaNames.size() > 0) {
                        try {
                            ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, areaNames);
                            areasAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                            locationSpinner.setAdapter(areasAdapter);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    submitButton.setEnabled(true);
                }
            }
        }, getApplicationContext());
    }

    /**
     * Takes the lists passed in as the activity's own, so selectedImages and imageParts always
     * reflect the latest picker result.
     */
    @Override
    public void onImagesReady(ArrayList postImages, ArrayList<MultipartBody.Part> imageParts, String uploadUrl, String which, String filePath, int position) {
        BitmapAdapter bitmapAdapter = new BitmapAdapter(this, R.layout.selected_grid_image_item, postImages, imageParts, attachLayout, position);
        imagePath = filePath;
        this.selectedImages = postImages;
        this.imageParts = imageParts;
        imageGrid.setAdapter(bitmapAdapter);
    }

    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        UiHelper.openMain(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_issue);

        // initViews only registers listeners that need locationManager, so assigning it afterwards
        // still happens before any listener can run.
        initViews();
        setButtonText(submitButton, getString(R.string.submit));
        setupPageHeader(getString(R.string.report_issue), false);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        // Appends the coordinates as "@lat,lng", e.g. latitude -6.2 and longitude 106.8 give a URL
        // ending in "@-6.2,106.8".
        mapsUrl = "https://www.google.co.id/maps/@" + latitude + "," + longitude;
        // Updates are not removed here, so each later fix overwrites the coordinates and URL until
        // onDestroy.
        dismissProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the updates registered in requestLocationUpdates or the permission callback with
        // this listener.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // location permissions
            case 4:
                // The order of results matches the ENABLE re-request below: index 0 is fine
                // location and index 1 is coarse location, and that re-request uses the same code
                // 4 so its result returns here.
                if (grantResults.length > 0) {
                    boolean granted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean granted2 = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                    // Any result with fine denied shows the snackbar. Every other
                    // combination goes on to request updates, and the try/catch absorbs any
                    // exception thrown there.
                    if (!granted) {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_gps_location_error), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
                                }
                            }
                        });
                        snackbar.show();
                    } else {
                        showGpsProgressDialog();
                        try {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            // storage and camera permissions
            case 3:
                if (grantResults.length > 0) {
                    // Indexes follow the re-request array below: read storage, camera, then write
                    // storage. All three must be granted before the picker opens, again offering
                    // four minus the images already chosen.
                    boolean p180Storage = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean p180Camera = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                    boolean p180Write = (grantResults[2] == PackageManager.PERMISSION_GRANTED);
                    if (p180Camera && p180Storage && p180Write) {
                        showChangePictureDialog(CreateIssue.this, 4 - selectedImages.size(), 102);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                                }
                            }
                        });
                        snackbar.show();
                        // A Handler created here posts to the main thread's looper, so the dismiss
                        // runs on the UI thread.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                snackbar.dismiss();
                            }
                        };
                        // 5000 ms, so snackbar.dismiss() runs five seconds after the snackbar appears.
                        handler.postDelayed(runnable, 5000);
                    }
                }
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so that later resumes do not retry again, and the retry
        // happens only if the box is still checked.
        if (awaitingGpsSettings) {
            awaitingGpsSettings = false;
            if (useCurrentLocation) requestLocationUpdates();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void requestLocationUpdates() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The gate checks the GPS provider even though the updates below come from the network
        // provider.
        boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!enabled) {
            showGpsDialog();
        } else {
            // Permission is requested only when both fine and coarse are missing; either one
            // granted is enough to go on.
            if (ContextCompat.checkSelfPermission(CreateIssue.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(CreateIssue.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestLocationPermissions(this);
            } else {
                showGpsProgressDialog();
                try {
                    // Zero minimum time and distance ask for every update the provider produces;
                    // the wait dialog stays up until onLocationChanged dismisses it.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
