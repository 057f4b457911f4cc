// Stand-in for play-services-location (com.google.android.gms.location): receives the updates requested
// through FusedLocationProviderClient.requestLocationUpdates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
