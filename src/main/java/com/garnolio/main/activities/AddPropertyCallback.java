/*
 * Receives the add-property response for an AddPropertyScreen. Both a response and an error clear
 * the owner's submitting flag, so another submit can start. A 401 error starts a token refresh,
 * and its RefreshCallback calls addProperty2 again with the unit kept here. A "success" message
 * shows a toast and closes the screen.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.helpers.SessionManager;
import rx.Subscriber;


class AddPropertyCallback extends Subscriber<ApiResponse> {
    final AddPropertyScreen owner;
    /**
     * Keeps the submitted unit text so that a retry after a token refresh sends the same value.
     */
    final String unit;

    AddPropertyCallback(AddPropertyScreen addPropertyScreen, String unit) {
        super();
        this.owner = addPropertyScreen;
        this.unit = unit;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        owner.submitting = false;
        owner.progressBar.setVisibility(View.GONE);
        int code = ApiErrorHandler.handelErrorCodes(e, owner.getApplicationContext(), false, false,false,false);
        if (code == 401) {
            SessionManager.refreshToken2(new RefreshCallback(AddPropertyCallback.this), owner.getApplicationContext());
        }
    }

    @Override
    public void onNext(ApiResponse response) {
        // This path, unlike onError, does not change the progress bar.
        owner.submitting = false;
        if (response.message.equals("success")) {
            Toast.makeText(owner.getApplicationContext(), owner.getString(R.string.unit_added_msg), Toast.LENGTH_LONG).show();
            owner.finish();
        }
    }
}
