/*
 * Checks whether the device is within a stored radius of a saved home point, or hands a single
 * fresh location fix to a listener. Construction reads the saved latitude and longitude into
 * lastKnownLocation and builds a fused location request. requestLocation then checks that a GPS or
 * network provider is on and that permission is held, shows a loading overlay, and starts updates.
 * requestLocationUpdates first asks the settings client whether the request can be met, and
 * registers the given callback only after that check succeeds. Both callbacks remove all updates
 * after their first non-null result, so each request yields at most one delivery.
 */
package com.garnolio.main.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.garnolio.main.R;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.utility.uiUtils.LoadingOverlay;

import com.google.android.gms.tasks.Task;

/**
 * The class is its own dialog dismiss listener, so closing the outside-boundary dialog goes to
 * onDismiss.
 */
public class LocationHelper implements DialogHelper.DismissListener {


    private Activity activity;
    private Context context;
    private DialogHelper.DismissListener dialogListener;
    private BoundaryDialogListener boundaryListener;
    private LocationResultListener locationListener;

    private LoadingOverlay loadingDialog;

    /**
     * Home point built from saved coordinates; it is the centre of the radius check, not a device
     * fix.
     */
    private Location lastKnownLocation;

    private boolean gpsSettingsOpened;

    //Location Classes
    private LocationRequest locationRequest;
    private com.google.android.gms.location.FusedLocationProviderClient fusedClient;

    //Interface to communicate with boundary dialogs
    public interface BoundaryDialogListener {
        public void onCancelled();

        public void onAccepted();
    }

    //Interface to communicate with location Result
    public interface LocationResultListener {
        public void onLocationResult(LocationResult result);
    }


    /**
     * Boundary mode: used with requestLocation, whose result goes to boundaryListener.
     */
    public LocationHelper(Context context, Activity activity, BoundaryDialogListener boundaryListener) {
        this.context = context;
        this.activity = activity;
        this.dialogListener = this;
        this.boundaryListener = boundaryListener;

        initLocation();
    }


    /**
     * Single-fix mode: results come through updateCallback when it is passed to
     * requestLocationUpdates, and are forwarded to locationListener.
     */
    public LocationHelper(Context context, Activity activity, LocationResultListener locationListener) {
        this.context = context;
        this.activity = activity;

        this.locationListener = locationListener;

        initLocation();
    }


    /**
     * Shown when neither provider is enabled. Allow opens the system location settings, and Do not
     * allow reports cancellation to boundaryListener.
     */
    private void showGpsDisabledDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(context.getString(R.string.geo_location_gps_error_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.allow), (dialog, id) -> {
                    dialog.cancel();

                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // NEW_TASK is needed because the activity is started through context, which
                    // may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                })
                .setNegativeButton(context.getString(R.string.do_not_allow), (dialog, id) -> {
                    dialog.cancel();
                    boundaryListener.onCancelled();
                });

        final AlertDialog alert = builder.create();
        alert.show();
        // Dialog buttons exist only after show(), so the all-caps styling has to follow it.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

    }


    /**
     * Shown when the settings check fails with a resolvable error; OK opens location settings from
     * the activity and records that they were opened.
     */
    private void showLocationErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(context.getString(R.string.geo_location_error_message))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        gpsSettingsOpened = true;
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

    }


    private void hideLoading() {
        // Returns without doing anything if no overlay was ever created, so removeLocationUpdates
        // can call this unconditionally.
        if (loadingDialog == null) {
            return;
        }

        loadingDialog.hide();

    }


    private Boolean isWithinRange(Location home, Location dest, double range) {
        // Strict comparison in metres: with range 500, a fix 499.9 m from home passes and one at
        // exactly 500 m fails.
        if (dest.distanceTo(home) < range) {
            return true;
        }
        return false;
    }


    private void initLocation() {
        fusedClient = LocationServices.getFusedLocationProviderClient(activity);
        lastKnownLocation = new Location(LocationManager.GPS_PROVIDER);

        // Create the location request to start receiving updates
        locationRequest = new LocationRequest();
        // Requests an update every 2000 ms and accepts none faster than that.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(102);


        // If parsing throws, the stack trace is printed and any coordinate not yet set stays at 0.
        try {
            lastKnownLocation.setLatitude(UserPrefs.getLocationLat());
            lastKnownLocation.setLongitude(UserPrefs.getLocationLong());

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }


    private void showLoading() {
        // A new overlay is made on each call and replaces the reference, so hideLoading reaches
        // only the newest one.
        loadingDialog = new LoadingOverlay(activity);
        loadingDialog.show();
    }


    /**
     * Entry point for boundary mode. When permission is missing it only requests it and returns,
     * so the caller must call again after the grant. Updates go to locationCallback.
     */
    public void requestLocation(LocationCallback callback) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showGpsDisabledDialog();
        } else {
            if (!PermissionHelper.hasLocationPermissions(activity)) {
                PermissionHelper.requestLocationPermissions(activity);
                return;
            }

            showLoading();

            try {
                requestLocationUpdates(locationCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Boundary result handler: checks the newest fix against the home point, then either shows the
     * outside-boundary dialog or calls onAccepted. It stops updates afterwards, so only one fix is
     * judged.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult r) {
            super.onLocationResult(r);

            if (r == null) {
                return;
            }

            hideLoading();

            if (!isWithinRange(lastKnownLocation, r.getLastLocation(), UserPrefs.getLocationRadius())) {
                new DialogHelper(dialogListener)
                        .createTitleDialog(activity, "", context.getString(R.string.geo_location_oustide_boundries_error_message))
                        .show();
            } else {
                boundaryListener.onAccepted();
            }

            // Stopping here keeps later fixes from showing the dialog again or repeating
            // onAccepted.
            removeLocationUpdates();

        }
    };


    /**
     * One-shot result delivery. The result is forwarded only when r.getLastLocation() is non-null, and updates
     * are removed either way.
     */
    public LocationCallback updateCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult r) {
            super.onLocationResult(r);

            if (r == null) {
                return;
            }


            if (r.getLastLocation() != null) {
                locationListener.onLocationResult(r);
            }

            removeLocationUpdates();

        }

    };


    /**
     * Registration is asynchronous. The callback is added only after the settings check succeeds
     * and both fine and coarse permission are granted; otherwise nothing is registered.
     */
    public void requestLocationUpdates(final LocationCallback callback) {
        // Build the location settings request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());

        task.addOnSuccessListener(activity, new com.google.android.gms.tasks.OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // With a null looper, the client delivers results on the calling thread's
                    // looper, which is the main thread here because the success listener runs on
                    // the activity.
                    fusedClient.requestLocationUpdates(locationRequest, callback, null);
                }
            }
        });


        task.addOnFailureListener(activity, new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only resolvable errors show the dialog and stop updates; other failures are
                // ignored here.
                if (e instanceof com.google.android.gms.common.api.ResolvableApiException) {
                    showLocationErrorDialog();
                    removeLocationUpdates();
                }
            }
        });
    }


    public void removeLocationUpdates() {
        // Removes both callbacks, whichever was registered, after hiding the overlay.
        hideLoading();

        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
            fusedClient.removeLocationUpdates(updateCallback);
        }

    }


    @Override
    public void onDismiss() {
        // Closing the outside-boundary dialog sends the user to the main screen.
        UiHelper.openMain(context);
    }
}
