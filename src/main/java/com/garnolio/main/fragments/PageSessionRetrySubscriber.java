/*
 * After a session refresh started by a failed page request, repeats loadMoreEvents with the status
 * and category kept by that EventsPageSubscriber; a failed refresh is ignored.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class PageSessionRetrySubscriber extends Subscriber<LoginResponse> {

   final EventsPageSubscriber loader;

    PageSessionRetrySubscriber(EventsPageSubscriber subscriber) {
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

        loader.fragment.loadMoreEvents(loader.status, loader.category);
    }
}
