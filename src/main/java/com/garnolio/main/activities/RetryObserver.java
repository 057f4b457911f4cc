/*
 * Reloads a financial request after a session refresh. Each login response makes the owning screen
 * load the details again, using the id held by the DetailsObserver that started the refresh.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class RetryObserver extends Subscriber<LoginResponse> {

    final DetailsObserver detailsObserver;

    RetryObserver(DetailsObserver observer) {
        detailsObserver = observer;
    }
    @Override public void onCompleted() {

    }

    @Override public void onError(Throwable e) {

    }

    @Override public void onNext(LoginResponse loginResponse) {
        detailsObserver.activity.loadDetails(detailsObserver.requestID);
    }
}
