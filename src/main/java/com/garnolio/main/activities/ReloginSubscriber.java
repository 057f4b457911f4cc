/*
 * Once the token refresh emits a login response, resubmits the held financial request through the
 * held activity; completion and refresh errors are ignored.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class ReloginSubscriber extends Subscriber<LoginResponse> {

    final SubmitSubscriber submitSubscriber;

    ReloginSubscriber(SubmitSubscriber submitSubscriber) {
        this.submitSubscriber = submitSubscriber;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        submitSubscriber.activity.submitRequest(submitSubscriber.request);
    }
}
