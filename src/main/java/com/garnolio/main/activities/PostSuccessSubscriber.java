/*
 * Handles the token refresh started by PostSubscriber after a 401. When the refresh returns a
 * LoginResponse, it logs an analytics event and calls submitPost again with the stored title,
 * description and category.
 */
package com.garnolio.main.activities;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class PostSuccessSubscriber extends Subscriber<LoginResponse> {
    final PostSubscriber subscriber;

    PostSuccessSubscriber(PostSubscriber subscriber) {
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

        Analytics.logFirebaseEvent(subscriber.screen.getApplicationContext(),"PLUS_button","Discussion Succeeded");

        // submitPost reads the access token from UserPrefs on each call, and the retry gets a new
        // PostSubscriber, so a second 401 can start another refresh.
        subscriber.screen.submitPost(subscriber.title, subscriber.description, subscriber.category);

    }

}
