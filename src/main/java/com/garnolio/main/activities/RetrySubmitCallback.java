/*
 * After a session refresh succeeds, logs an analytics event and resubmits the lead with the
 * original callback's activity and project type. A new ReferralSubmitCallback then handles that
 * result.
 */
package com.garnolio.main.activities;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetrySubmitCallback extends Subscriber<LoginResponse> {
    final ReferralSubmitCallback callback;

    RetrySubmitCallback(ReferralSubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        Analytics.logFirebaseEvent(callback.activity.getApplicationContext(), "Services",
                "Services Request succeeded");
        callback.activity.submitLead(callback.projectType);
    }
}
