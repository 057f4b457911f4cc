/*
 * After a session refresh started by a failed first-page request, repeats loadEvents with the
 * status and category kept by that EventsLoadSubscriber; a failed refresh is ignored.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class SessionRetrySubscriber extends Subscriber<LoginResponse> {

   final EventsLoadSubscriber loader;

    SessionRetrySubscriber(EventsLoadSubscriber subscriber) {
        this.loader = subscriber;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {

        loader.fragment.loadEvents(loader.status, loader.category);
    }
}
