/*
 * Receives the result of the picture upload started by CompleteProfileScreen.uploadProfilePicture
 * and updates that screen's views directly. It keeps the screen and the uploaded part so that, on
 * a 401 error, RetryUploadCallback can resend the same part once the session is refreshed. Each
 * result path first clears the UI flag and hides the progress bar, so the wait always ends
 * whatever the outcome.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.prefs.UserPrefs;

import okhttp3.MultipartBody;

import rx.Subscriber;

class PictureUploadCallback extends Subscriber<ApiResponse> {

    /**
     * Both fields are read by RetryUploadCallback to repeat the upload for the same screen.
     */
    final CompleteProfileScreen screen;
    final MultipartBody.Part part;

    PictureUploadCallback(CompleteProfileScreen screen, MultipartBody.Part part) {
        this.screen = screen;
        this.part = part;
    }

    @Override
    public void onError(Throwable e) {
        UiHelper.clearFlag(screen);
        screen.progressBar.setVisibility(View.GONE);
        // For codes other than 401, handling ends after the error handler reacts; the screen stays
        // usable with the progress bar hidden.
        int errorCode = ApiErrorHandler.handelErrorCodes(e, screen.getApplicationContext(), false, false, false, false);
        // On 401 the session is refreshed and the upload is retried.
        if (errorCode == 401) {
            SessionManager.refreshToken2(new RetryUploadCallback(this), screen.getApplicationContext());
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        // Only a message exactly equal to "success" updates prefs and views. Any other message
        // ends the wait and shows the generic error.
        if (apiResponse.message.equals("success")) {
            UiHelper.clearFlag(screen);
            screen.progressBar.setVisibility(View.GONE);
            Toast.makeText(screen.getApplicationContext(), screen.getApplicationContext().getString(R.string.profile_pic_added_text), Toast.LENGTH_SHORT).show();
            UserPrefs.setOriginalProfile(apiResponse.images.original);
            UserPrefs.setResizedProfile(apiResponse.images.resized_160Url);
            // The placeholder and upload area are removed and the image view is shown, so after
            // one successful upload the upload area can no longer be tapped.
            screen.userProfileImage.setVisibility(View.VISIBLE);
            screen.findViewById(R.id.placeHolderView).setVisibility(View.GONE);
            screen.uploadPictureLayout.setVisibility(View.GONE);
            // A value of length 0 or 1 is treated as absent and null is passed to the loader. Any
            // longer string is loaded as the image.
            if (apiResponse.images.original.length() > 1) {
                SessionManager.loadCircleImage(screen.getApplicationContext(), screen.userProfileImage, apiResponse.images.original);
            } else {
                SessionManager.loadCircleImage(screen.getApplicationContext(), screen.userProfileImage, null);
            }
            // Runs only after a successful upload, never on the error paths.
            SessionManager.clearExternalFolder();
        } else {
            UiHelper.clearFlag(screen);
            screen.progressBar.setVisibility(View.GONE);
            Toast.makeText(screen.getApplicationContext(), screen.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }
}
