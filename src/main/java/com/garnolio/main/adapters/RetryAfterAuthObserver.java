/*
 * Waits for the session refresh that CancelRequestObserver starts after a 401, and once a login
 * response arrives calls cancelRequest again on the same adapter with the same post id. A failed
 * or completed refresh does nothing here, so the cancel is then not retried.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryAfterAuthObserver extends Subscriber<LoginResponse> {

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
