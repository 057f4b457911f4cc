/*
 * Reads the active network from ConnectivityManager and reduces it to a boolean or to one of three
 * status strings. Both public checks share activeNetwork, so a missing service and the lack of an
 * active network give the same not-connected result.
 */
package com.garnolio.main.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks on the active network.
 */
public class NetworkUtils {

    /**
     * getConnectivityStatus returns exactly these instances, so callers can compare against the
     * constants rather than retyping the text.
     */
    public static final String WIFI_ENABLED = "Wifi enabled";
    public static final String MOBILE_ENABLED = "Mobile data enabled";
    public static final String NOT_CONNECTED = "Not connected to Internet";

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; treating that as no network keeps both callers from
        // throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Gives the same result as isNetworkAvailable.
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** One of WIFI_ENABLED, MOBILE_ENABLED or NOT_CONNECTED. */
    public static String getConnectivityStatus(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info != null && info.isConnected()) {
            // Any connected network that is not Wi-Fi counts as mobile data.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI_ENABLED : MOBILE_ENABLED;
        }
        return NOT_CONNECTED;
    }
}
