/*
 * After a 401 has triggered a session refresh, this repeats fetchPermissions with the failed
 * subscriber's filter, mode and lastId. A failed refresh runs no code here.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryPermissionsSubscriber extends Subscriber<LoginResponse> {
    final PermissionsSubscriber subscriber;
    RetryPermissionsSubscriber(PermissionsSubscriber subscriber) {
        this.subscriber = subscriber;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse response) {
        subscriber.fragment.fetchPermissions(subscriber.filter,subscriber.mode,subscriber.lastId);
    }
}
