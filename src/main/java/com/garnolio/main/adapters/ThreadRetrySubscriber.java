/*
 * Retries a neighbour thread lookup after the token refresh emits a LoginResponse, by calling
 * loadThread for the wrapped subscriber's adapter and position; completion and errors are ignored.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class ThreadRetrySubscriber extends Subscriber<LoginResponse> {

    final ThreadSubscriber subscriber;

    ThreadRetrySubscriber(ThreadSubscriber subscriber1) {
        subscriber = subscriber1;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(LoginResponse body) {
        subscriber.adapter.loadThread(subscriber.position);
    }
}
