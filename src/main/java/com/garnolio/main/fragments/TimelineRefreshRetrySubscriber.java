package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;

import l.i_2;

/**
 * After a token refresh, resends the pull-to-refresh request with the same PostFlag. A failed
 * refresh does nothing.
 */
class TimelineRefreshRetrySubscriber extends i_2<LoginResponse> {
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
