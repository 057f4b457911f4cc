/*
 * Lets the user choose a unit's location on a Google map and saves it to the server. A new
 * location starts from device location updates, while an edit starts from coordinates passed in
 * the intent; each location result or edit start calls loadMap, and onMapReady places a marker and
 * centers the camera. Map taps move the marker and mark the location as changed. Confirming, after
 * a dialog when an edit was moved, posts the coordinates; on success a dialog's dismissal
 * publishes them through AppState.emitMap and finishes, while going back publishes "-1" for both.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.location.LocationHelper;
import com.garnolio.main.model2.UnitLocationRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.UnitLocationResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.state.AppState;

import java.util.HashMap;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddUnitLocationActivity extends FragmentActivity implements OnMapReadyCallback, LocationHelper.LocationResultListener {

    private ProgressBar progressBar;
    private ImageButton backButton;
    private Button confirmButton;
    private ImageView menuView, inboxView;
    private TextView titleView;

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Placed in onMapReady at the current coordinates and moved to each tapped point afterwards.
     */
    Marker marker;

    private LocationHelper presenter;
    private Subscription saveSubscription;
    /**
     * Stay -1 until a location result arrives or edit coordinates are parsed; the confirm button
     * stays disabled until then.
     */
    private double latitude = -1, longitude = -1;

    private String unitId = "";
    /**
     * editLocation comes from the "edit_location" extra; locationChanged becomes true on the first
     * map tap.
     */
    private boolean editLocation = false, locationChanged = false;

    private void initViews() {

        backButton = findViewById(R.id.back);
        menuView = findViewById(R.id.menu);
        inboxView = findViewById(R.id.inbox);
        titleView = findViewById(R.id.pageTitleHeader);
        confirmButton = findViewById(R.id.confirmlocation_button);
        progressBar = findViewById(R.id.progress_bar);

        menuView.setVisibility(View.GONE);
        inboxView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.merchant_order_details_setLocation));
        // Enabled later by the first location result, or immediately in onCreate when editing.
        confirmButton.setEnabled(false);

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        confirmButton.setOnClickListener(v -> {
            onConfirmClicked();
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

    }


    // Publishes the unit's location; "-1" means no location was set.
    private void saveLocation(boolean flag) {
        // With flag true the current coordinates are sent as strings, e.g. 51.5 becomes "51.5";
        // with false both become "-1" alongside the unit id.
        HashMap<String, String> map = new HashMap<>();
        map.put("unit_id", unitId);
        if (flag) {
            map.put("latitude", String.valueOf(latitude));
            map.put("longitude", String.valueOf(longitude));
        } else {
            map.put("latitude", "-1");
            map.put("longitude", "-1");
        }

        AppState.emitMap(map);
    }


    /**
     * The map arrives asynchronously in onMapReady; this runs for every location result as well as
     * once for an edit.
     */
    private void loadMap() {

        mapFragment.getMapAsync(this);
    }


    private void saveUnitLocation() {

        progressBar.setVisibility(View.VISIBLE);
        // Brought to front so the spinner shows above the map fragment.
        progressBar.bringToFront();

        UnitLocationRequest request = new UnitLocationRequest();
        // Coordinates are sent as their String.valueOf text, the same form saveLocation publishes.
        request.setUnit_id(unitId);
        request.setLatitude(String.valueOf(latitude));
        request.setLongitude(String.valueOf(longitude));

        saveSubscription = ApiClient.getProfile()
                .setUnitLocation(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.Observer<UnitLocationResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(),
                                false, false, false, false);
                    }

                    @Override
                    public void onNext(UnitLocationResponse unitLocationResponse) {
                        progressBar.setVisibility(View.GONE);

                        // Only the exact message "success" counts; the coordinates are published
                        // and the activity finished when the success dialog is dismissed, while
                        // any other message only shows a generic error toast.
                        if (unitLocationResponse.getMessage().equals("success")) {
                            DialogHelper dialogHelper = new DialogHelper((DialogHelper.DismissListener) () -> {
                                saveLocation(true);
                                finish();
                            });
                            dialogHelper.createTitleDialog(AddUnitLocationActivity.this, "", getApplicationContext().getString(R.string.merchant_order_details_location_success)).show();

                        } else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    // An edited location that was moved on the map needs confirmation before saving.
    private void onConfirmClicked() {
        // A confirmation dialog is shown only when editing and the marker was moved by a tap;
        // cancelling goes back, which publishes "-1".
        if (editLocation && locationChanged) {
            DialogHelper dialogHelper = new DialogHelper(new DialogHelper.ActionListener() {
                @Override
                public void onPositive() {
                    saveUnitLocation();
                }

                @Override
                public void onNegative() {
                    onBackPressed();
                }
            });
            dialogHelper.createConfirmDialog(this, getString(R.string.merchant_order_details_dialogMessage), getString(R.string.ok), getString(R.string.cancel)).show();
        } else {
            saveUnitLocation();
        }

    }

    @Override
    public void onBackPressed() {
        // Every back press, including the one from the confirm dialog's cancel, publishes "-1"
        // coordinates before leaving.
        saveLocation(false);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_unit_location);

        // The permission request is asynchronous. Location updates are still requested below
        // whether or not it is granted yet, and again in onRequestPermissionsResult on a grant.
        if (!PermissionHelper.hasLocationPermissions(this))
            PermissionHelper.requestLocationPermissions(this);

        initViews();

        presenter = new LocationHelper(this, this, this);

        // Read before the branch below, which depends on it to pick between intent coordinates and
        // device location.
        editLocation = getIntent().getBooleanExtra("edit_location", false);

        unitId = getIntent().getStringExtra("unit_id");

        if (editLocation) {
            confirmButton.setEnabled(true);
            // An edit requires numeric "latitude" and "longitude" string extras; a missing extra
            // or non-numeric text makes parseDouble throw.
            latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
            longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
            loadMap();
        } else {
            // Fixes from these updates arrive in onLocationResult.
            presenter.requestLocationUpdates(presenter.updateCallback);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and drops a pending save so no callback runs after destruction.
        presenter.removeLocationUpdates();
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 4 is the location request made in onCreate. An edit already has its
        // coordinates.
        if (requestCode == 4 && PermissionHelper.hasLocationPermissions(this) && !editLocation)
            presenter.requestLocationUpdates(presenter.updateCallback);
    }

    @Override
    public void onLocationResult(LocationResult result) {


        // When editing, fixes only enable confirm and reload the map; the intent coordinates are
        // kept.
        if (!editLocation) {
            latitude = result.getLastLocation().getLatitude();
            longitude = result.getLastLocation().getLongitude();
        }

        confirmButton.setEnabled(true);
        loadMap();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        // Uses the current fields, which are the intent coordinates when editing or the latest fix
        // otherwise, at zoom level 12.
        LatLng currentLocation = new LatLng(latitude, longitude);

        marker = googleMap.addMarker(
                new MarkerOptions()
                        .position(currentLocation));

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12));


        // A tap replaces the coordinates, moves or creates the marker, recenters the camera and
        // flags the change that onConfirmClicked checks.
        googleMap.setOnMapClickListener(latLng -> {
            latitude = latLng.latitude;
            longitude = latLng.longitude;

            if (marker == null) {
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng).draggable(true));
            } else {
                marker.setPosition(latLng);
            }

            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

            locationChanged = true;
        });

    }
}
