/*
 * Lets the user add a profession, an about text and an optional profile picture, then moves on to
 * either the invite-members screen or the main screen. A single click listener routes taps: the
 * skip view leaves at once, the upload area checks storage permission before opening the picture
 * dialog from the base class, and the action button starts saveProfile. Picture data comes back
 * through onImagesReady, which hands the first part to uploadProfilePicture, whose result is
 * handled by PictureUploadCallback. Both network calls run on an io thread and deliver on the main
 * thread. A 401 answer leads to a token refresh, after which the same request is sent again.
 */
package com.garnolio.main.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.PermissionHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model2.UserProfile;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CompleteProfileScreen extends BaseActivity {

    /**
     * These view fields are package-visible because PictureUploadCallback reads progressBar,
     * userProfileImage and uploadPictureLayout directly to update the screen after an upload.
     */
    CircleImageView userProfileImage;
    ProgressBar progressBar;
    LinearLayout uploadPictureLayout;
    TextView skipStepView;
    EditText professionInput;
    EditText aboutInput;
    Button actionButton;
    /**
     * Set when a save starts and cleared only in the save's error path, so repeated taps cannot
     * send parallel edits. After a successful save it stays true while the screen navigates away.
     */
    boolean profileSaving;
    /**
     * Hold the values last read by saveProfile. A retry after a token refresh reads the inputs
     * again, so these reflect whatever the fields contain at that moment.
     */
    String aboutText = "";
    String professionText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile_screen);
        initViews();
        setupHeader(getString(R.string.profile_header),false,true);
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }

    /**
     * The launching intent decides the destination. When the extra is missing, the default false
     * sends the user to the main screen. Both skip and a successful save end here.
     */
    private void openNextScreen() {
        if (getIntent().getBooleanExtra("should show invite members screen", false)) {
            startActivity(new Intent(getApplicationContext(), InviteHouseHoldMembers.class));
        } else {
            UiHelper.openMain(getApplicationContext());
        }
    }

    /**
     * Any id other than skipStep or uploadPicture is treated as the action button, so any other
     * view given this listener would also start a save.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.skipStep) {
                openNextScreen();
            } else if (v.getId() == R.id.uploadPicture) {
                // With permission, the base-class dialog opens with arguments 1 and 103. Otherwise
                // the user's answer to the permission request is handled in
                // onRequestPermissionsResult.
                if (PermissionHelper.hasStoragePermissions(CompleteProfileScreen.this)) {
                    showChangePictureDialog(CompleteProfileScreen.this, 1, 103);
                } else {
                    PermissionHelper.requestPhotoPermissions(CompleteProfileScreen.this);
                }
            } else {
                if (!profileSaving) {
                    profileSaving = true;
                    saveProfile();
                }
            }
        }
    };

    /**
     * Brings the progress bar in front of other views and sends the part for "me" with the stored
     * access token. Not private because RetryUploadCallback calls it again with the same part
     * after a token refresh.
     */
    final void uploadProfilePicture(MultipartBody.Part body) {
        UiHelper.applyFlag(this);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        ApiClient.getProfile()
                .updateProfilePic("me", UserPrefs.getAccessToken(), body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new PictureUploadCallback(this, body));
    }

    /**
     * Reads both inputs at call time, so empty fields are sent as empty strings, and a retry sends
     * the current text rather than what was typed at the first tap.
     */
    private void saveProfile() {
        aboutText = aboutInput.getText().toString();
        professionText = professionInput.getText().toString();
        UserProfile profile = new UserProfile();
        profile.setProfession(professionText);
        profile.setDescription(aboutText);
        ApiClient.getProfile()
                .editAbout("me", UserPrefs.getAccessToken(), profile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        profileSaving = false;
                        Analytics.logFirebaseEvent(getApplicationContext(), "Profile", "Update Profile failed");
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, false);
                        // On 401 the session is refreshed and the save is retried.
                        if (errorCode == 401) {
                            // Only a successful refresh (onNext) repeats the save. A refresh error
                            // is ignored, and since profileSaving was already reset above, the
                            // user can tap the button again.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    saveProfile();
                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object profileDataResponse) {
                        // On success the progress bar is hidden, a toast confirms the save and the
                        // screen moves on without resetting profileSaving.
                        Analytics.logFirebaseEvent(getApplicationContext(), "Profile", "Update Profile succeeded");
                        UiHelper.clearFlag(CompleteProfileScreen.this);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.profile_data_added_success), Toast.LENGTH_SHORT).show();
                        openNextScreen();
                    }
                });
    }

    private void initViews() {
        userProfileImage = findViewById(R.id.userProfile);
        progressBar = findViewById(R.id.progressBar);
        uploadPictureLayout = findViewById(R.id.uploadPicture);
        skipStepView = findViewById(R.id.skipStep);
        professionInput = findViewById(R.id.profession);
        aboutInput = findViewById(R.id.about);
        actionButton = findViewById(R.id.actionButton);
        skipStepView.setOnClickListener(clickListener);
        uploadPictureLayout.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        // The keyboard is toggled here, but onResume, which runs after onCreate, hides it again
        // through UiHelper.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.hideKeyboard(this);
    }

    @Override
    public void onImagesReady(ArrayList pathList, ArrayList<MultipartBody.Part> bodyList, String pathOriginal, String pathResized, String current_photo_path, int photoCount) {
        // Only the first multipart part is uploaded; the paths and count are ignored. A null first
        // entry means there is nothing to send, so no request is made.
        if (bodyList.get(0) == null) {
            return;
        }
        uploadProfilePicture(bodyList.get(0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 is the same code the snackbar action uses below. Results are read by position, in
        // the order read, camera, write, matching the array passed to requestPermissions.
        if (requestCode == 3) {
            if (grantResults.length > 0) {
                boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean cameraGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean writeGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                if (readGranted && cameraGranted && writeGranted) {
                    showChangePictureDialog(CompleteProfileScreen.this, 1, 103);
                } else {
                    // When any permission is denied, an indefinite snackbar stays until its action
                    // is tapped. The action asks again for the same three permissions with code 3.
                    // Below API 23 (M) there are no runtime requests, so the action does nothing.
                    final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_take_photo_error), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getString(R.string.runtime_permission_enable), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);

                            }
                        }
                    });
                    snackbar.show();
                }
            }
        }
    }
}
