/*
 * Waits for a refreshed login after a 401, then reruns the failed notifications request with its
 * original offset and append flag; refresh errors and completion are ignored.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetrySubscriber extends Subscriber<LoginResponse> {

    final NotificationsSubscriber subscriber;

    RetrySubscriber(NotificationsSubscriber subscriber) {
        super();
        this.subscriber = subscriber;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        subscriber.fragment.loadNotifications(subscriber.offset, subscriber.append);
    }

}
