// Stand-in for play-services-location (com.google.android.gms.location): the result of a passed
// SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
