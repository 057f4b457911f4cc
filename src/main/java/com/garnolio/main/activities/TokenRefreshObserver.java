/*
 * Carries one notifications request through a token refresh: once the refresh yields a
 * LoginResponse, it reruns the wrapped observer's request on the same screen with the same offset
 * and loadMore flag.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class TokenRefreshObserver extends Subscriber<LoginResponse> {
    final NotificationsObserver observer;
    TokenRefreshObserver(NotificationsObserver observer){
        this.observer = observer;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        observer.screen.loadNotifications(observer.offset, observer.loadMore);
    }
}
