/*
 * Receives the result of a session token refresh. When a new login arrives, it repeats the saved
 * next-page issues request with the same flag and date; a failed refresh is ignored, so no retry
 * follows.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class IssuesMoreRetrySubscriber extends Subscriber<LoginResponse> {
    private final IssuesMoreSubscriber outer;

    IssuesMoreRetrySubscriber(IssuesMoreSubscriber outer) {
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

        outer.fragment.fetchMoreIssues(outer.flag, outer.date);

    }
}
