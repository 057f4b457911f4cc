/*
 * After a 401 on a first-page request has triggered a session refresh, this repeats fetchServices
 * with the failed subscriber's filter, mode and lastId. A failed refresh runs no code here.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryRefreshServicesSubscriber extends Subscriber<LoginResponse> {
    final RefreshServicesSubscriber subscriber;
    RetryRefreshServicesSubscriber(RefreshServicesSubscriber subscriber) {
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
        subscriber.fragment.fetchServices(subscriber.filter,subscriber.mode,subscriber.lastId);
    }
}
