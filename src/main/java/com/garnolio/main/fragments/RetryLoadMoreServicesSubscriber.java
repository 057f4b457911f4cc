/*
 * After a 401 on a scroll-page request has triggered a session refresh, this repeats
 * fetchMoreServices with the failed subscriber's filter, mode and lastId. A failed refresh runs no
 * code here.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryLoadMoreServicesSubscriber extends Subscriber<LoginResponse> {
    final LoadMoreServicesSubscriber subscriber;
    RetryLoadMoreServicesSubscriber(LoadMoreServicesSubscriber subscriber) {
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
        subscriber.fragment.fetchMoreServices(subscriber.filter,subscriber.mode,subscriber.lastId);
    }
}
