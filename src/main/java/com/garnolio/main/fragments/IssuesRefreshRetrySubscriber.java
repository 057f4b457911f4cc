/*
 * Receives the session token refresh result and, on success, repeats the first-page issues request
 * with the saved flag and date; refresh errors end there without a retry.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class IssuesRefreshRetrySubscriber extends Subscriber<LoginResponse> {
    private final IssuesRefreshSubscriber outer;

    IssuesRefreshRetrySubscriber(IssuesRefreshSubscriber outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {

        outer.fragment.fetchIssues(outer.flag, outer.date);

    }
}
