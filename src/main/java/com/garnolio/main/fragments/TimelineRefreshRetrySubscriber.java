/*
 * Receives the token refresh result and, on success, sends the swipe-refresh request again with
 * the shared request object; refresh errors end without a retry.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class TimelineRefreshRetrySubscriber extends Subscriber<LoginResponse> {
    private final TimelineRefreshSubscriber outer;

    TimelineRefreshRetrySubscriber(TimelineRefreshSubscriber outer) {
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

        outer.fragment.refreshTimeline(outer.flag);

    }
}
