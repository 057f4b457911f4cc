/*
 * Receives the token refresh result and, on success, requests the next timeline page again with
 * the shared request object; refresh errors end without a retry.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class TimelineMoreRetrySubscriber extends Subscriber<LoginResponse> {
    private final TimelineMoreSubscriber outer;

    TimelineMoreRetrySubscriber(TimelineMoreSubscriber outer) {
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

        outer.fragment.loadMoreTimeline(outer.flag);

    }
}
