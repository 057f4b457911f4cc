/*
 * Runs after a successful token refresh and re-requests the announcements page described by the
 * wrapped AnnouncementsCallback, using its lastId and reason. A failed refresh is ignored.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryOnLoginCallback extends Subscriber<LoginResponse> {
    final AnnouncementsCallback cb;

    RetryOnLoginCallback(AnnouncementsCallback cb2) {
        super();
        cb = cb2;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse fp) {
        cb.outer.fetchAnnouncementsPage(
                cb.lastId, cb.reason
        );
    }
}
