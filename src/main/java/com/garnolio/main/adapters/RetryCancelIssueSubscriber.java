/*
 * Runs after SessionManager.refreshToken2 when a cancel-issue request failed with 401. Once a
 * LoginResponse arrives, it calls deleteIssue again with the saved postId. Errors from the refresh
 * are dropped.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class RetryCancelIssueSubscriber extends Subscriber<LoginResponse> {
    final CancelIssueSubscriber subscriber;
    RetryCancelIssueSubscriber(CancelIssueSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(LoginResponse apiResponse) {
        CancelIssueSubscriber cancelIssueSubscriber = this.subscriber;
        cancelIssueSubscriber.adapter.deleteIssue(cancelIssueSubscriber.postId);
    }
}
