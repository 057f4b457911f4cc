package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;

import l.i_2;

/**
 * After a successful refresh, sends the same cancellation again through the adapter. A failed
 * refresh ends without any message.
 */
class RetryAfterAuthObserver extends i_2<LoginResponse> {

    final CancelRequestObserver observer;

    RetryAfterAuthObserver(CancelRequestObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {

        observer.adapter.cancelRequest(observer.postId);
    }
}
