/*
 * Checks and requests runtime permissions in three groups: photo, location and audio. Each check
 * adds up the checkSelfPermission results and compares the sum with PERMISSION_GRANTED. Granted is
 * 0 and denied is -1, so the sum is 0 only when every permission in the group is granted. Each
 * request method returns early when its group is already held. The photo and audio requests first
 * show a Snackbar when the system says a rationale is due, and otherwise ask straight away.
 * Request codes 3, 4 and 5 tell the groups apart in the activity's result callback.
 */
package com.garnolio.main.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;

public class PermissionHelper {

    public static boolean hasStoragePermissions(Context context) {
        // Example: READ granted (0), WRITE denied (-1) and CAMERA granted (0) sum to -1, so the
        // result is false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasAudioPermissions(Context context) {
        // The audio group checks external storage writing together with recording.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }


    public static void requestPhotoPermissions(Activity activity) {

        // Returning here avoids a prompt when all three photo permissions are already held.
        if (hasStoragePermissions(activity)) return;

        // A rationale is due when the user has denied any one of the three before. The request
        // then waits for the Snackbar action instead of firing at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

            // The Snackbar is attached to the activity's root content view and stays until it is
            // dismissed or its action is tapped.
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.permission_take_photo_error),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Request code 3 marks photo answers, apart from location (4) and
                            // audio (5).
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);

                        }
                    }).show();

        } else {

            // When no rationale is due, for example on a first request, the system dialog is shown
            // directly.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
        }
    }


    public static void requestLocationPermissions(Activity activity) {
        if (hasLocationPermissions(activity)) return;
        // Location has no rationale step, so the system dialog is shown whenever either location
        // permission is missing.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
    }


    public static void requestAudioPermissions(Activity activity) {

        if (hasAudioPermissions(activity)) return;

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {

            // The audio Snackbar uses the same string resource as the photo request.
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.permission_take_photo_error),
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 5);
                        }
                    }).show();

        } else {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 5);
        }
    }

}
