/*
 * Receives the session token refresh result and, on success, repeats the first timeline load with
 * the shared request object; refresh errors end without a retry.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class TimelineLoadRetrySubscriber extends Subscriber<LoginResponse> {
    private final TimelineLoadSubscriber outer;

    TimelineLoadRetrySubscriber(TimelineLoadSubscriber outer) {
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

        outer.fragment.loadTimeline(outer.flag);

    }
}
