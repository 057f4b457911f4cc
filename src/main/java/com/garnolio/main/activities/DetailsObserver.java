/*
 * Receives the result of one financial request details load for a FinancialRequestDetails screen.
 * Both callbacks hide the loading bar and show the content. onNext binds the response into the
 * screen. onError hands a 401 to SessionManager with a RetryObserver, which loads the same
 * requestID again once a new login response arrives.
 */
package com.garnolio.main.activities;

import android.view.View;

import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.FinancialRequestResponse;

import rx.Subscriber;

class DetailsObserver extends Subscriber<FinancialRequestResponse> {

    final FinancialRequestDetails activity;
    /**
     * Kept so that RetryObserver can reload the same request after the session refresh.
     */
    final String requestID;

    DetailsObserver(FinancialRequestDetails activity, String requestID) {
        this.activity = activity;
        this.requestID = requestID;
    }

    @Override public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // remove loading animation
        activity.loadingBar.setVisibility(View.GONE);
        activity.containerView.setVisibility(View.VISIBLE);

        // error code 401: refresh the session, then load again
        if (ApiErrorHandler.handelErrorCodes(e, activity.getApplicationContext(),
                false, false, false, false) == 401) {

            SessionManager.refreshToken2(new RetryObserver(this), activity.getApplicationContext());

        }
    }

    @Override public void onNext(FinancialRequestResponse response) {

        activity.loadingBar.setVisibility(View.GONE);
        activity.containerView.setVisibility(View.VISIBLE);
        activity.bindRequest(response.financialRequest);

    }
}
