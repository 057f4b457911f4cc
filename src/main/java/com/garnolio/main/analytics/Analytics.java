/*
 * Turns analytics calls into log lines. Every public static method leads, directly or through a
 * sibling, to record, which writes one debug line tagged with a channel name through AppLogger.
 * The Context arguments of the static methods are never read. Only checkPlayServices is instance
 * behaviour, and it needs a constructor to have run so that a context is set. Each construction
 * replaces the shared static appContext with the newest caller's application context.
 */
package com.garnolio.main.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.garnolio.main.logging.AppLogger;

import java.util.Map;

/**
 * Analytics events. The analytics services are outside the app, so every event is only recorded
 * in the app's log and nothing is sent. Several names mean the same call; each family has one
 * body and the other names call it.
 */
public class Analytics {

    /**
     * Static, so every instance shares it, and it holds the application context of whichever
     * instance was built last.
     */
    private static Context appContext;
    private final Activity activity;

    public Analytics(Context context) {
        this(context, null);
    }

    public Analytics(Context context, Activity activity) {
        // getApplicationContext keeps the Activity itself out of the static field, and the
        // Activity stays only in this instance's activity field; a null context throws
        // NullPointerException here.
        appContext = context.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Whether Google Play services are installed. Nothing is sent either way; a missing install is
     * logged.
     */
    public boolean checkPlayServices() {
        // Uses the Activity given to the two-argument constructor and falls back to the shared
        // application context; both lead to the same package manager lookup.
        Context context = activity != null ? activity : appContext;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // the missing case is detected; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.warn("Analytics: Google Play services not installed");
            return false;
        }
    }

    /**
     * The single sink for every event, written as Analytics[channel] text; for example
     * record("event", "Home / Open") logs Analytics[event] Home / Open.
     */
    private static void record(String channel, String text) {
        AppLogger.debug("Analytics[" + channel + "] " + text);
    }

    // Screen and action events: (context, category, action).
    public static void logFirebaseEvent(Context context, String category, String action) {
        // context is ignored; category and action are joined with a slash, and a null value
        // appears as the word null.
        record("event", category + " / " + action);
    }

    public static void logEvent(Context context, String category, String action) {
        logFirebaseEvent(context, category, action);
    }

    public static void logContextEvent(Context context, String category, String action) {
        logFirebaseEvent(context, category, action);
    }

    public static void logScreen(Context context, String category, String action) {
        logFirebaseEvent(context, category, action);
    }

    // Events with properties. Any of the four maps may be null.
    public static void trackEventWithProperties(String category, String event, Map<String, ?> properties,
                                                Map<String, ?> counters, Map<String, ?> firstSeen,
                                                Map<String, ?> lastSeen) {
        // Concatenation uses each map's toString, so a null map prints as null and a map holding
        // the single entry a=1 prints as {a=1}.
        record("track", category + " / " + event + " props=" + properties + " counters=" + counters
                + " first=" + firstSeen + " last=" + lastSeen);
    }

    /**
     * Shares its name with the two-argument, one-argument and Context overloads; Java picks this
     * one by its six parameters, and it only forwards.
     */
    public static void logEvent(String category, String event, Map<String, ?> properties, Map<String, ?> counters,
                                Map<String, ?> firstSeen, Map<String, ?> lastSeen) {
        trackEventWithProperties(category, event, properties, counters, firstSeen, lastSeen);
    }

    public static void logEventWithProperties(String category, String event, Map<String, ?> properties,
                                              Map<String, ?> counters, Map<String, ?> firstSeen,
                                              Map<String, ?> lastSeen) {
        trackEventWithProperties(category, event, properties, counters, firstSeen, lastSeen);
    }

    // Events without properties: (category, event).
    public static void trackCategoryEvent(String category, String event) {
        record("track", category + " / " + event);
    }

    public static void trackEvent(String category, String event) {
        trackCategoryEvent(category, event);
    }

    public static void logEvent(String category, String event) {
        trackCategoryEvent(category, event);
    }

    /**
     * Uses its own channel, so these lines are tagged placeholder rather than track, even though
     * the arguments match trackCategoryEvent.
     */
    public static void trackPlaceholder(String category, String event) {
        record("placeholder", category + " / " + event);
    }

    // Named standard events (fb_mobile_*).
    public static void logFacebookEvent(String eventName) {
        record("named", eventName);
    }

    public static void logPlaceholder(String eventName) {
        logFacebookEvent(eventName);
    }

    public static void logUnusedEvent(String eventName, String contentId, String content, String contentType,
                                      String currency) {
        // Folds the four extra values into the single event-name string before forwarding, so a
        // null among them shows as null inside that one line.
        logFacebookEvent(eventName + " id=" + contentId + " content=" + content + " type=" + contentType
                + " currency=" + currency);
    }

    /** Identifies the user. The value (an e-mail) is not written to the log. */
    public static void logEvent(String userIdentity) {
        record("identify", "user identified");
    }

    public static void updateUserProfile() {
        record("profile", "user profile updated");
    }

    /**
     * Like release, this only logs a session line and clears neither appContext nor any other
     * state.
     */
    public static void logout() {
        record("session", "logout");
    }

    public static void release() {
        record("session", "release");
    }
}
