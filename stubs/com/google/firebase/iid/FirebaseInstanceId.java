// Stand-in for firebase-iid (com.google.firebase.iid): the served library needs its maker's Firebase
// project. This one gives the install a token made once (a random UUID) and kept in the app's
// SharedPreferences ("firebase_iid_stand_in"), so getToken() returns the same value until the app data
// is cleared. The app Context comes from the running Application.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_iid_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;
    private String memoryToken;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null || instance.context == null) {
            instance = new FirebaseInstanceId(currentApplication());
        }
        return instance;
    }

    /** This install's token; made and stored on first use. */
    public synchronized String getToken() {
        if (context == null) {
            // No Application yet (plain JVM use): the token lasts for this process only.
            if (memoryToken == null) {
                memoryToken = UUID.randomUUID().toString();
            }
            return memoryToken;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
