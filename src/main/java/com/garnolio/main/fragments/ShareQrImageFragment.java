/*
 * Displays a pass image and lets the user share it. setupViews reads the "url" and "activity_name"
 * arguments, loads the image through Glide from the image base URL, and shows the share button
 * unless the activity name is "identity" or absent. Tapping share checks storage permissions and,
 * if they are missing, requests storage and camera access under request code 3. Once permission is
 * held, startShare logs an analytics event and runs ImageDownloadTask. The task downloads the
 * image in the background, saves it through ImageUtils and records the file path in
 * sharedImagePath; afterwards shareSavedImage offers that file to other apps.
 */
package com.garnolio.main.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.ImageUtils;
import com.garnolio.main.helpers.PermissionHelper;

import com.bumptech.glide.BitmapRequestBuilder;

import java.io.File;
import java.net.URL;
import java.util.Objects;

public class ShareQrImageFragment extends FabMenuFragment {

    ImageView imageView;
    Button actionButton;
    ProgressDialog progressDialog;
    String imageUrl = "", sharedImagePath = "", activityName;

    private void setupViews(View view) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        actionButton = view.findViewById(R.id.actionButton);
        activityName = this.getArguments().getString("activity_name");
        actionButton.setVisibility(View.GONE);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasStoragePermissions(getContext())) {
                    // Request code 3 is the value onRequestPermissionsResult checks for.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA},
                            3);
                } else {
                    startShare();
                }
            }
        });

        imageView = view.findViewById(R.id.full_image);

        imageUrl = this.getArguments().getString("url");

        // The share button appears only when an activity name is given and it is not "identity".
        if (activityName != null && !activityName.equals("identity")) {
            actionButton.setVisibility(View.VISIBLE);
        }

        // A url of one character or less loads no image, so the view stays empty.
        if (imageUrl.length() > 1) {
            BitmapRequestBuilder requestBuilder = com.bumptech.glide.Glide.with(getActivity())
                    .load(getActivity().getResources().getString(R.string.image_base_url) + imageUrl)
                    .asBitmap();
            // Set the placeholder
            requestBuilder.placeholder(R.drawable.placeholder);
            // SOURCE caching keeps the original download on disk, and thumbnail(0.1f) first shows
            // a copy at a tenth of the size while the full image loads.
            requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
            requestBuilder.thumbnail(0.1f);
            requestBuilder.centerCrop();
            // Load the image into the ImageView
            requestBuilder.into(imageView);
        }

        setButtonText(actionButton, getString(R.string.share));
    }

    private void startShare() {
        // Download image first, then share it in the image downloaded task using a dialog
        if (activityName != null) {
            // "beach" logs a beach-pass event and any other non-null name logs a gate-pass event;
            // with no name nothing is logged, but the share still runs.
            if (activityName.equals("beach")) {
                Analytics.logFirebaseEvent(getActivity(), "Beach_pass", "Beach Pass Shared");
            } else {
                Analytics.logFirebaseEvent(getActivity(), "Gate_pass", "Gate Pass Shared");
            }
        }
        // The download goes through an AsyncTask rather than Glide's cache because the share needs
        // a saved file path.
        new ImageDownloadTask().execute("https://" + imageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share_qr_image, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these at detach makes shareSavedImage return early if a task finishes after the
        // fragment has left.
        imageUrl = null;
        sharedImagePath = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 3 is handled, and an empty result array, as from a cancelled request,
        // is ignored.
        if (requestCode == 3) {
            if (grantResults.length > 0) {
                boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean storageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean cameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                // Sharing starts only if all three results are granted; otherwise an indefinite
                // snackbar offers to ask again.
                if (cameraPermission && cameraAccepted && storageAccepted) {
                    startShare();
                } else {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getString(R.string.runtime_permission_enable), view -> {
                        // The new request is made only on Android M and above, where permissions
                        // are requested at runtime.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    3);
                        }
                    });
                    snackbar.show();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Shadows the fragment's imageUrl field; this local holds the full address passed to
            // execute.
            String imageUrl = params[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                // Any failure while downloading or saving is only printed. The bitmap then stays
                // null, or sharedImagePath keeps its previous value.
                bitmap = BitmapFactory.decodeStream(url.openStream());
                sharedImagePath = ImageUtils.saveBitmapToFile(bitmap, getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The dialog is always dismissed, and the share then uses whatever path
            // sharedImagePath holds; before a first saved download it holds none and nothing is shared.
            progressDialog.dismiss();
            shareSavedImage();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work. Because the dialog cannot be
            // cancelled, it stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Sharing");
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    public void shareSavedImage() {
        // Returns without sharing when no file has been saved, or when onDetach has cleared the
        // path.
        if (sharedImagePath == null || sharedImagePath.isEmpty()) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(sharedImagePath);

        Uri uri;
        // Check Android version
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // For Android 7.0 and above, use FileProvider
            uri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), getActivity().getPackageName() + ".provider", file);
        } else {
            // For Android versions lower than 7.0, use file URI
            uri = Uri.fromFile(file);
        }

        // The read flag lets the app the user picks open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
}
