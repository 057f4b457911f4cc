/*
 * Resends a favorite request after a token refresh. When a new login arrives, it logs an event and
 * calls updateFavorite with the original flag, and refresh errors are dropped.
 */
package com.garnolio.main.activities;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryCallback extends Subscriber<LoginResponse> {
    final FavoriteCallback callback;

    RetryCallback(FavoriteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(final Throwable e) {
    }

    @Override
    public void onNext(final LoginResponse loginResponse) {
        Analytics.logFirebaseEvent(callback.listing.getApplicationContext(), "Discover", "Discover Favorite succeeded");
        callback.listing.updateFavorite(callback.flag);
    }
}
