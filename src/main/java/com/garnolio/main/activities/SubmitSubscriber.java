/*
 * Receives the result of a financial request post. A success message shows a toast and closes the
 * activity, and a 401 error starts a token refresh whose ReloginSubscriber submits the same
 * request again.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.FinancialRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class SubmitSubscriber extends Subscriber<ApiResponse> {
    final CreateFinancialRequest activity;
    final FinancialRequest request;

    SubmitSubscriber(CreateFinancialRequest activity, final FinancialRequest request){
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        activity.progressBar.setVisibility(View.GONE);

        // The progress bar is hidden before this check, so it goes away even when the error is not
        // reported.
        if (activity.getApplicationContext() == null)
            return;

        int errorCode = ApiErrorHandler.handelErrorCodes(e, activity.getApplicationContext(), false, false, false, false);

        // On an expired session, refresh the token and submit again
        if (errorCode == 401)
            SessionManager.refreshToken2(new ReloginSubscriber(this), activity.getApplicationContext());
    }

    @Override
    public void onNext(ApiResponse apiResponse) {

        activity.progressBar.setVisibility(View.GONE);

        // Only the exact message success closes the page; any other message just hides the
        // progress bar.
        if (apiResponse.message.equals("success")) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.request_submitted_text), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
