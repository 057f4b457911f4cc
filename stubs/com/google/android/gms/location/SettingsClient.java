// Stand-in for play-services-location (com.google.android.gms.location): checks that the device has a
// location provider on that can serve the requests (GPS for high accuracy; GPS or network otherwise).
// Passes with a LocationSettingsResponse, or fails with a ResolvableApiException (status
// RESOLUTION_REQUIRED, 6) whose resolution opens the system location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private static final int RESOLUTION_REQUIRED = 6;

    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean needsGps = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                needsGps = true;
            }
        }
        boolean satisfied = needsGps ? gps : (gps || network);
        if (satisfied || request.getLocationRequests().isEmpty()) {
            // The Task is already complete when it is returned, whereas the real check goes
            // through Google Play services and completes later.
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // The resolution here opens the system location settings screen, whereas with
        // play-services-location it starts a Google Play services dialog that turns location on in
        // place.
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, flags);
        return Tasks.forException(new ResolvableApiException(
                new Status(RESOLUTION_REQUIRED, "Location settings are not satisfied", resolution)));
    }
}
