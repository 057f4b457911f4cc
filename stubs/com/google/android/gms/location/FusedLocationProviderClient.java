// Stand-in for play-services-location (com.google.android.gms.location): delivers location updates from
// android.location.LocationManager. requestLocationUpdates listens on the GPS and/or network provider
// (by the request's priority; whichever are enabled) at the request's interval and hands each fix to the
// LocationCallback as a LocationResult on the given Looper (the caller's, or the main one when null).
// removeLocationUpdates stops them. Both return an already finished Task (failed when the location
// permission is missing).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Listeners per callback, shared by all clients, as one device-wide provider would be. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return Tasks.forException(new IllegalStateException("No LocationManager"));
        }
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        List<String> providers = new ArrayList<>();
        int priority = request.getPriority();
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        } else {
            if (priority != LocationRequest.PRIORITY_LOW_POWER && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (priority != LocationRequest.PRIORITY_HIGH_ACCURACY || providers.isEmpty()) {
                if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    providers.add(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        // Fails when no provider is enabled, where the library's client accepts the request and
        // waits; onLocationAvailability is never called here.
        if (providers.isEmpty()) {
            return Tasks.forException(new IllegalStateException("No location provider is enabled"));
        }

        synchronized (LISTENERS) {
            LocationListener previous = LISTENERS.remove(callback);
            if (previous != null) {
                manager.removeUpdates(previous);
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    synchronized (LISTENERS) {
                        if (LISTENERS.get(callback) != this) {
                            return;
                        }
                    }
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                for (String provider : providers) {
                    // The minimum distance is always 0, whatever smallest displacement the request
                    // sets, and the provider list is fixed at this call, so a provider enabled
                    // later is not used.
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
                }
            } catch (SecurityException e) {
                manager.removeUpdates(listener);
                return Tasks.forException(e);
            }
            LISTENERS.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
