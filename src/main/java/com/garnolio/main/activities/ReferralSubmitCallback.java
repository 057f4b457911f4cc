/*
 * Receives the result of one referral submission for ReferLeadActivity and turns it into a result
 * dialog. A 401 triggers a session refresh, and its RetrySubmitCallback submits the lead again
 * with the same project type. Any other error shows the server's message, or a generic one, in an
 * error dialog.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.network.ErrorResponse;
import com.garnolio.main.model.ApiResponse;


import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

class ReferralSubmitCallback extends Subscriber<ApiResponse> {
    final ReferLeadActivity activity;
    final String projectType;

    ReferralSubmitCallback(ReferLeadActivity activity, String projectType) {
        this.activity = activity;
        this.projectType = projectType;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        activity.progressBar.setVisibility(View.GONE);

        // Only the returned code is used here, to choose between refreshing the session and
        // showing the error dialog.
        int errorCode = ApiErrorHandler.handelErrorCodes(e, activity, false, false, false, false);

        if (errorCode == 401) {
            // Refresh the session, then retry the submission.
            SessionManager.refreshToken2(new RetrySubmitCallback(this), activity.getApplicationContext());
        } else {

            // Uses the generic text unless the error is an HTTP error. In that case the JSON error
            // body is parsed into ErrorResponse and its message is shown instead.
            String message = activity.getString(R.string.generic_error);
            if (e instanceof HttpException) {
                Response<?> response = ((HttpException) e).response();
                ErrorResponse error = new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
                message = error.message();
            }

            // Keeps the activity open when this dialog is dismissed.
            activity.sentSuccessfully = false;

            Activity dialogActivity = activity;
            new DialogHelper(activity.resultListener).showOrderSubmitDialog(dialogActivity, null,
                    dialogActivity.getString(R.string.referrals_error_title),
                    message, "referrals", false);

        }

    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        activity.progressBar.setVisibility(View.GONE);


        // Set before the dialog is shown, so that dismissing it, which the activity's onDismiss
        // handles, closes the screen.
        activity.sentSuccessfully = true;

        Activity dialogActivity = activity;
        new DialogHelper(activity.resultListener).showOrderSubmitDialog(dialogActivity, null,
                dialogActivity.getString(R.string.referrals_success_title),
                activity.getString(R.string.referrals_success_message), "referrals", true);


    }
}
