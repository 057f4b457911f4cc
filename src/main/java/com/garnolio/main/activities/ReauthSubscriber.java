/*
 * Handles the token refresh that SubmitIssueSubscriber starts after a 401. Each login response
 * logs an analytics event and resubmits the same request through submitIssue, and refresh errors
 * are ignored.
 */
package com.garnolio.main.activities;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class ReauthSubscriber extends Subscriber<LoginResponse> {
    final SubmitIssueSubscriber sub;

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(LoginResponse response) {
        Analytics.logFirebaseEvent(sub.activity.getApplicationContext(), "Issues", "Issue Succeeded");
        sub.activity.submitIssue(sub.request);
    }

    ReauthSubscriber(SubmitIssueSubscriber s) {
        this.sub = s;
    }
}
